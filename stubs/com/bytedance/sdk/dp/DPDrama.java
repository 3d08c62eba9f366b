/*
 * Stand-in for the ByteDance drama content SDK (not served by any registry): a working replacement
 * over the catalog data file beside it (catalog.json), with only the members this app calls.
 */
package com.bytedance.sdk.dp;

public class DPDrama {
    public long id;
    public int index;
    public int total;
    public String title;
    public String desc;
    public int status;
    public String type;
    public String coverImage;
}
