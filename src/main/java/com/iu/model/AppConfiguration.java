/*
 * Holds the app settings parsed from one JSON configuration string. parsJsonElement reads the base
 * and upload URLs from "data", then reads its "adminConfigs" object for per-section on/off flags,
 * the registration switch and the player and source connection values (IP, port, user name,
 * password, file directory). One shared instance lives in the static singleton field and is
 * reached through getSingleton, so every caller sees the values from the latest parse into that
 * instance. Until parsJsonElement runs, the string fields are null and the flags are false.
 */
package com.iu.model;

import org.json.JSONObject;

public class AppConfiguration {
    private String baseUrl;
    private String fileUploadUrl;
    /**
     * Created when the class loads. The field is public and not final, so other code can replace
     * it, and getSingleton then returns the replacement.
     */
    public static AppConfiguration singleton = new AppConfiguration();
    private boolean hasPhotoSection;
    private boolean hasVideoSection;
    private boolean hasHomeSection;
    private boolean hasChannelSection;
    private boolean hasSignUpSection;
    private boolean hasUploadSection;
    private boolean hasCollectionSection;
    private boolean hasGroupSection;
    private boolean isRegisterationEnabled;
    private String wowzaIp;
    private String wowzaPort;
    private String wowzaUserName;
    private String wowzaPassword;

    public String getWowzaFileDirectory() {
        return wowzaFileDirectory;
    }

    public void setWowzaFileDirectory(String wowzaFileDirectory) {
        this.wowzaFileDirectory = wowzaFileDirectory;
    }

    private String wowzaFileDirectory;

    public String getWowzaIp() {
        return wowzaIp;
    }

    public void setWowzaIp(String wowzaIp) {
        this.wowzaIp = wowzaIp;
    }

    public String getWowzaPort() {
        return wowzaPort;
    }

    public void setWowzaPort(String wowzaPort) {
        this.wowzaPort = wowzaPort;
    }

    public String getWowzaUserName() {
        return wowzaUserName;
    }

    public void setWowzaUserName(String wowzaUserName) {
        this.wowzaUserName = wowzaUserName;
    }

    public String getWowzaPassword() {
        return wowzaPassword;
    }

    public void setWowzaPassword(String wowzaPassword) {
        this.wowzaPassword = wowzaPassword;
    }

    public static AppConfiguration getSingleton() {
        return singleton;
    }
    public boolean hasPhotoSection() {
        return hasPhotoSection;
    }

    /**
     * Most section setters are private, so only parsJsonElement changes those flags.
     * setHasUploadSection and setRegisterationEnabled are public, so callers can override those
     * two parsed values afterwards.
     */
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




    public boolean isRegisterationEnabled() {
        return isRegisterationEnabled;
    }

    public void setRegisterationEnabled(boolean registerationEnabled) {
        isRegisterationEnabled = registerationEnabled;
    }

    /**
     * Parses in a fixed order and writes each field as soon as its key is read. Every key goes
     * through getString, which throws when the key is absent, and the catch below only prints the
     * stack trace. A failure part way through therefore leaves the earlier fields updated and the
     * later ones at their previous values, and nothing tells the caller. Malformed JSON or a
     * missing "data" object stops the parse before any field changes. A missing "adminConfigs"
     * stops it after only the two URLs are set.
     */
    public void parsJsonElement(String element) {
        try {
            JSONObject jobj = new JSONObject(element);
            JSONObject jobjdata = jobj.getJSONObject("data");

            setBaseUrl(jobjdata.getString("baseurl"));
            setFileUploadUrl(jobjdata.getString("file_upload_url"));

            JSONObject jobjsec = jobjdata.getJSONObject("adminConfigs");
            // A section flag is true only for the text "yes" in any letter case. "YES" and "Yes"
            // give true, while "no", "1" or "" give false.
            setHasPhotoSection(jobjsec.getString("photosSection").equalsIgnoreCase("yes"));
            setHasVideoSection(jobjsec.getString("videosSection").equalsIgnoreCase("yes"));
            setHasCollectionSection(jobjsec.getString("collectionsSection").equalsIgnoreCase("yes"));
            setHasChannelSection(jobjsec.getString("channelsSection").equalsIgnoreCase("yes"));
            setHasHomeSection(jobjsec.getString("homeSection").equalsIgnoreCase("yes"));
            setHasUploadSection(jobjsec.getString("uploadSection").equalsIgnoreCase("yes"));
            setHasSignUpSection(jobjsec.getString("signupSection").equalsIgnoreCase("yes"));
            setHasGroupSection(jobjsec.getString("groupsSection").equalsIgnoreCase("yes"));
            // Registration uses a different convention from the section flags: only "1" enables
            // it, so "yes" gives false here.
            String isEnable=jobjsec.getString("allow_registeration");
            setRegisterationEnabled( !isEnable.isEmpty() && isEnable.equalsIgnoreCase("1"));
            setWowzaIp(jobjsec.getString("wowza_player_ip"));

            setWowzaPort(jobjsec.getString("wowza_player_port"));
            setWowzaUserName(jobjsec.getString("wowza_source_username"));
            setWowzaPassword(jobjsec.getString("wowza_source_password"));
            setWowzaFileDirectory(jobjsec.getString("wowza_file_directory"));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
