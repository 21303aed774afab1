/*
 * Holds the base URL, upload URL and section on/off flags parsed from one JSON configuration
 * string, in a single shared instance returned by getSingleton. parsJsonElement takes these values
 * from "data" and its "adminConfigs" object; until it runs, the URLs are null and the flags are
 * false. It reads the same keys as the section part of AppConfiguration but keeps its own separate
 * state, so parsing into one class does not update the other.
 */
package com.iu.model;

import org.json.JSONObject;

public class Configuration {
    private String baseUrl;
    private String fileUploadUrl;
    /**
     * Created when the class loads. It is public and not final, so getSingleton returns whatever
     * object this field holds at the time of the call.
     */
    public static Configuration singleton = new Configuration();
    private boolean hasPhotoSection;
    private boolean hasVideoSection;
    private boolean hasHomeSection;
    private boolean hasChannelSection;
    private boolean hasSignUpSection;
    private boolean hasUploadSection;
    private boolean hasCollectionSection;
    private boolean hasGroupSection;

    public static Configuration getSingleton() {
        return singleton;
    }
    public boolean hasPhotoSection() {
        return hasPhotoSection;
    }

    private void setHasPhotoSection(boolean hasPhotoSection) {
        this.hasPhotoSection = hasPhotoSection;
    }

    public boolean hasVideoSection() {
        return hasVideoSection;
    }

    private void setHasVideoSection(boolean hasVideoSection) {
        this.hasVideoSection = hasVideoSection;
    }

    public boolean hasHomeSection() {
        return hasHomeSection;
    }

    private void setHasHomeSection(boolean hasHomeSection) {
        this.hasHomeSection = hasHomeSection;
    }

    public boolean hasChannelSection() {
        return hasChannelSection;
    }

    private void setHasChannelSection(boolean hasChannelSection) {
        this.hasChannelSection = hasChannelSection;
    }

    public boolean hasSignUpSection() {
        return hasSignUpSection;
    }

    private void setHasSignUpSection(boolean hasSignUpSection) {
        this.hasSignUpSection = hasSignUpSection;
    }

    public boolean hasUploadSection() {
        return hasUploadSection;
    }

    /**
     * Unlike the other section setters, this one is public, so callers can override the parsed
     * upload flag.
     */
    public void setHasUploadSection(boolean hasUploadSection) {
        this.hasUploadSection = hasUploadSection;
    }

    public boolean hasCollectionSection() {
        return hasCollectionSection;
    }

    private void setHasCollectionSection(boolean hasCollectionSection) {
        this.hasCollectionSection = hasCollectionSection;
    }

    public boolean hasGroupSection() {
        return hasGroupSection;
    }

    private void setHasGroupSection(boolean hasGroupSection) {
        this.hasGroupSection = hasGroupSection;
    }


    public String getBaseUrl() {
        return baseUrl;
    }

    private void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getFileUploadUrl() {
        return fileUploadUrl;
    }

    private void setFileUploadUrl(String fileUploadUrl) {
        this.fileUploadUrl = fileUploadUrl;
    }

    /**
     * Each getString throws on a missing key, and the catch only prints the stack trace. Fields
     * read before the failing key keep their new values, and later fields keep their old ones. A
     * flag is true only for "yes" in any case: "Yes" gives true, "true" gives false.
     */
    public void parsJsonElement(String element) {
        try {
            JSONObject jobj = new JSONObject(element);
            JSONObject jobjdata = jobj.getJSONObject("data");

            setBaseUrl(jobjdata.getString("baseurl"));
            setFileUploadUrl(jobjdata.getString("file_upload_url"));

            JSONObject jobjsec = jobjdata.getJSONObject("adminConfigs");
            setHasPhotoSection(jobjsec.getString("photosSection").equalsIgnoreCase("yes"));
            setHasVideoSection(jobjsec.getString("videosSection").equalsIgnoreCase("yes"));
            setHasCollectionSection(jobjsec.getString("collectionsSection").equalsIgnoreCase("yes"));
            setHasChannelSection(jobjsec.getString("channelsSection").equalsIgnoreCase("yes"));
            setHasHomeSection(jobjsec.getString("homeSection").equalsIgnoreCase("yes"));
            setHasUploadSection(jobjsec.getString("uploadSection").equalsIgnoreCase("yes"));
            setHasSignUpSection(jobjsec.getString("signupSection").equalsIgnoreCase("yes"));
            setHasGroupSection(jobjsec.getString("groupsSection").equalsIgnoreCase("yes"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
