/*
 * Names the id column and the post, post-meta and popularity tables used to build SQL queries.
 */
package com.selnevo.lite.database;

public class DbConst {
    public static final String ID = "_id";
    public static final String TBL_POST = "wp_posts";
    public static final String TBL_POST_META = "wp_postmeta";
    public static final String TBL_POPULAR = "wp_popularpostsdatacache";

}
