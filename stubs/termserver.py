#!/usr/bin/env python3
"""Stand-in for the term server that WebAccess reads in online mode.

Loads the same SQL data as the app's bundled database into SQLite and answers the five requests
under /android/ on this machine's loopback: popularTerms.php, recentTerms.php, getTerms.php and
searchTerms.php give a JSON array of {ID, post_title}, paged by page and count (word is the letter
for getTerms, the search words for searchTerms); getTermDetail.php gives {desc, related} for an id.

Usage: termserver.py PORT SQL_FILE
"""
import json
import sqlite3
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

PUBLISHED = "post_type='dictionary' AND post_status='publish'"

LISTS = {
    "popularTerms.php": "SELECT p.ID, p.post_title FROM wp_posts p JOIN "
                        "(SELECT id, sum(pageviews) ttl, max(day_no_time) last_day FROM wp_popularpostsdatacache "
                        "WHERE day >= datetime('now', '-364 days') GROUP BY id) b ON p.ID = b.id WHERE "
                        + PUBLISHED + " ORDER BY b.ttl DESC, b.last_day DESC",
    "recentTerms.php": "SELECT ID, post_title FROM wp_posts WHERE " + PUBLISHED + " ORDER BY post_date_gmt DESC",
    "getTerms.php": "SELECT ID, post_title FROM wp_posts WHERE " + PUBLISHED
                    + " AND post_title LIKE :word || '%' ORDER BY post_title COLLATE NOCASE",
    # Spaces in the words match any text between them, as in the app's own search.
    "searchTerms.php": "SELECT ID, post_title FROM wp_posts WHERE " + PUBLISHED
                       + " AND (post_title LIKE '%' || :word || '%' OR post_title LIKE '%' || replace(:word, ' ', '%') || '%')"
                       + " ORDER BY post_title",
}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        name = url.path.rsplit("/", 1)[-1]
        args = {k: v[0] for k, v in parse_qs(url.query).items()}
        db = self.server.db
        if name in LISTS:
            count = int(args.get("count", 30))
            offset = (int(args.get("page", 1)) - 1) * count
            rows = db.execute(LISTS[name] + " LIMIT :count OFFSET :offset",
                              {"word": args.get("word", ""), "count": count, "offset": offset})
            self.reply([{"ID": str(i), "post_title": t} for i, t in rows])
        elif name == "getTermDetail.php":
            term = db.execute("SELECT post_content FROM wp_posts WHERE " + PUBLISHED + " AND ID = ?",
                              (args.get("id"),)).fetchone()
            if term is None:
                self.send_error(404)
                return
            meta = db.execute("SELECT meta_value FROM wp_postmeta WHERE meta_key = 'wpd_related_entries' "
                              "AND post_id = ?", (args.get("id"),)).fetchone()
            ids = meta[0].split(",") if meta else []
            related = db.execute("SELECT ID, post_title FROM wp_posts WHERE " + PUBLISHED + " AND ID IN (%s)"
                                 % ",".join("?" * len(ids)), ids) if ids else []
            self.reply({"desc": term[0], "related": [{"ID": str(i), "post_title": t} for i, t in related]})
        else:
            self.send_error(404)

    def log_message(self, *args):
        pass

    def reply(self, value):
        body = json.dumps(value).encode("utf-8")
        self.send_response(200)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    port, sql_file = int(sys.argv[1]), sys.argv[2]
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    server.db = sqlite3.connect(":memory:", check_same_thread=False)
    with open(sql_file, encoding="utf-8") as f:
        server.db.executescript(f.read())
    server.serve_forever()


if __name__ == "__main__":
    main()
