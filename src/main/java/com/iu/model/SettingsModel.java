/*
 * Describes one settings page and keeps a process-wide static list of every instance parsed from
 * JSON. initWithJsonObject fills the fields and appends the instance to that shared list. getPages
 * hands the list out directly and clearPages empties it, so a reload has to clear it first or the
 * entries accumulate.
 */
package com.iu.model;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingsModel {
    private static SettingsModel singleton = new SettingsModel();
    /**
     * This one list is shared by all instances, and getPages returns it itself, so changes made
     * through any caller are seen everywhere.
     */
    private static ArrayList<SettingsModel> pages = new ArrayList<SettingsModel>();

    String page_id;

    String page_order;
    String page_name;
    String page_title;
    String userid;
    String page_url;

    public static ArrayList<SettingsModel> getPages() {
        return pages;
    }

    public static SettingsModel getInstance() {
        return singleton;
    }

    public SettingsModel() {
    }

    public String getPage_id() {
        return page_id;
    }

    public void setPage_id(String page_id) {
        this.page_id = page_id;
    }

    public String getPage_order() {
        return page_order;
    }

    public void setPage_order(String page_order) {
        this.page_order = page_order;
    }

    public String getPage_name() {
        return page_name;
    }

    public void setPage_name(String page_name) {
        this.page_name = page_name;
    }

    public String getPage_title() {
        return page_title;
    }

    public void setPage_title(String page_title) {
        this.page_title = page_title;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getPage_url() {
        return page_url;
    }

    public void setPage_url(String page_url) {
        this.page_url = page_url;
    }


    public SettingsModel initWithJsonObject(JSONObject jsonObject){
        try {
            setPage_id(jsonObject.optString("page_id"));
            setPage_order(jsonObject.optString("page_order"));
            setPage_name(jsonObject.optString("page_name"));
            setPage_title(jsonObject.optString("page_title"));
            setUserid(jsonObject.optString("userid"));
            setPage_url(jsonObject.optString("page_url"));

            // Each call appends with no duplicate check, so calling it twice on one instance lists
            // that instance twice. A null jsonObject throws on the first line of the try, the
            // exception is caught and printed, and nothing is added.
            pages.add(this);
        }
        catch (Exception e){
            System.out.println("SettingsModel Exception :" +e.getLocalizedMessage());
        }

        return this;
    }

    /**
     * Although it is an instance method, it empties the static list shared by every instance.
     */
    public void clearPages(){
        pages.clear();
    }
}
