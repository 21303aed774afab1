/*
 * Holds one user's profile as string fields filled from a server JSON object, and passes part of
 * it between Android components as a Parcelable. initWithJsonObject reads the top-level keys,
 * formats the count keys and derives the display name and admin flag. It then reads four nested
 * sections and keeps those section objects in info; updateWithJsonObject refreshes only the nested
 * sections. A static User created at class load is the shared current user, and isUserLogin tests
 * that shared object rather than the receiver. The parcel constructor and writeToParcel must keep
 * the same field order.
 */
package com.iu.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.iu.utils.Functions;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Fields have package access, so code in com.iu.model can read and write them without the setters
 * and without the formatting the parse methods apply.
 */
public class User implements Parcelable {

    /**
     * Holds the nested JSON sections from the last parse in a fixed order: 0 is basic_info, 1 is
     * portfolio, 2 is location and 3 is user_activity. Callers can therefore index them by
     * position. An entry is null when that section is missing from the JSON. The list is not
     * parcelled, so a copy rebuilt from a parcel has it empty.
     */
    ArrayList info = new ArrayList();

    public ArrayList getInfo() {
        return info;
    }

    /**
     * Replaces the list reference itself, and later parse calls clear and refill whatever list was
     * set here.
     */
    public void setInfo(ArrayList info) {
        this.info = info;
    }
    
/**
 * Profile values are kept as strings. After initWithJsonObject, the count fields hold text from
 * Functions.FormatNumber or the literal "0", not raw numbers.
 */
String
UserId,
UserName,
FirstName,
LastName;
    /**
     * TotalWatched, sessionId, medium, xmedium and large are not set by either parse method; they
     * change only through their setters or the parcel constructor.
     */
    String Featured,ProfileHits,TotalVideos,TotalWatched,TotalPhotos,TotalSubscription,TotalGroups, Subscribers,DisplayName, Avators, rating,sessionId,Comments,favorite,UserLevel,medium,xmedium,large,Name,Email,profileTitle,profileDescription;
  /**
   * Derived from UserLevel in initWithJsonObject and carried in the parcel as one byte.
   */
  boolean IsAdmin;
    String Cover,likes,dislikes,allowUpload;

    /**
     * Leaves every field null and info empty until a parse method or the setters fill them.
     */
    public User() {

    }

    /**
     * Reads values in exactly the order writeToParcel writes them. Swapping two reads moves values
     * between fields without any error. Fields that are never parcelled, such as city, about,
     * joined and isBlocked, stay null in the rebuilt object.
     */
    protected User(Parcel in) {
        UserId = in.readString();
        UserName = in.readString();
        FirstName = in.readString();
        LastName = in.readString();
        Featured = in.readString();
        ProfileHits = in.readString();
        TotalVideos = in.readString();
        TotalWatched = in.readString();
        TotalPhotos = in.readString();
        TotalSubscription = in.readString();
        TotalGroups = in.readString();
        Subscribers = in.readString();
        DisplayName = in.readString();
        Avators = in.readString();
        rating = in.readString();
        sessionId = in.readString();
        Comments = in.readString();
        favorite = in.readString();
        UserLevel = in.readString();
        medium = in.readString();
        xmedium = in.readString();
        large = in.readString();
        Name = in.readString();
        Email = in.readString();
        profileTitle = in.readString();
        profileDescription = in.readString();

        // Any nonzero byte means true, which matches the 1 or 0 that writeToParcel writes.
        IsAdmin = in.readByte() != 0;
        Cover = in.readString();
        likes = in.readString();
        dislikes = in.readString();
        allowUpload = in.readString();
    }

    /**
     * Returns the same shared instance as getInstance.
     */
    public static User getSingleton() {
        return singleton;
    }

    /**
     * Replaces the shared instance seen by later getInstance, getSingleton and isUserLogin calls;
     * setting null makes isUserLogin return false.
     */
    public static void setSingleton(User singleton) {
        User.singleton = singleton;
    }

    public boolean isAdmin() {
        return IsAdmin;
    }

    /**
     * setAdmin and setIsAdmin write the same field, and initWithJsonObject overwrites it from the
     * level key.
     */
    public void setAdmin(boolean admin) {
        IsAdmin = admin;
    }

    /**
     * Portfolio values, filled from the portfolio section by both parse methods and not parcelled.
     */
    String about,companies,portfolioBlogSite;

    public String getAbout() {
        return about;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getCompanies() {
        return companies;
    }

    public void setCompanies(String companies) {
        this.companies = companies;
    }

    public String getPortfolioBlogSite() {
        return portfolioBlogSite;
    }

    public void setPortfolioBlogSite(String portfolioBlogSite) {
        this.portfolioBlogSite = portfolioBlogSite;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getHomeTown() {
        return homeTown;
    }

    public void setHomeTown(String homeTown) {
        this.homeTown = homeTown;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * Location values, filled from the location section by both parse methods and not parcelled.
     */
    String city,country,homeTown,postalCode;

    public String getJoined() {
        return joined;
    }

    public void setJoined(String joined) {
        this.joined = joined;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    public String getUserStatus() {
        return userStatus;
    }

    public void setUserStatus(String userStatus) {
        this.userStatus = userStatus;
    }

    /**
     * Activity values, filled from the user_activity section by both parse methods and not
     * parcelled.
     */
    String joined,lastLogin,userStatus;

    public String getProfileTags() {
        return profileTags;
    }

    public void setProfileTags(String profileTags) {
        this.profileTags = profileTags;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public String getBlogSite() {
        return blogSite;
    }

    public void setBlogSite(String blogSite) {
        this.blogSite = blogSite;
    }

    public String getIsBlocked() {
        return isBlocked;
    }

    public void setIsBlocked(String isBlocked) {
        this.isBlocked = isBlocked;
    }

    public String getAllowUpload() {
        return allowUpload;
    }

    public void setAllowUpload(String allowUpload) {
        this.allowUpload = allowUpload;
    }

    /**
     * profileTags, facebook and blogSite come from basic_info, while isBlocked comes from a
     * top-level key in initWithJsonObject only; none of the four is parcelled.
     */
    String profileTags,facebook,blogSite,isBlocked;

    /**
     * Created when the class loads, so getInstance returns a non-null object unless
     * setSingleton(null) was called; its fields start null.
     */
    private static User singleton = new User();

    public static User getInstance() {
        return singleton;
    }

    /**
     * Checks the static shared instance, not this object, so every User gives the same answer. A
     * user counts as logged in once its id is non-null. Because optString yields "" for a missing
     * userid key, a parsed object with no id still counts.
     */
    public boolean isUserLogin() {
        if (singleton != null && singleton.getUserId() != null) {
            return true;
        }
        return false;
    }

    public String getTotalGroups() {
        return TotalGroups;
    }

    public void setTotalGroups(String totalGroups) {
        TotalGroups = totalGroups;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getDislikes() {
        return dislikes;
    }

    public void setDislikes(String dislikes) {
        this.dislikes = dislikes;
    }

    public String getCover() {
        return Cover;
    }

    public void setCover(String cover) {
        Cover = cover;
    }

    public String getProfileTitle() {
        return profileTitle;
    }

    public void setProfileTitle(String profileTitle) {
        this.profileTitle = profileTitle;
    }

    public String getProfileDescription() {
        return profileDescription;
    }

    public void setProfileDescription(String profileDescription) {
        this.profileDescription = profileDescription;
    }

    public boolean isIsAdmin() {
        return IsAdmin;
    }

    public void setIsAdmin(boolean isAdmin) {
        IsAdmin = isAdmin;
    }

    public String getUserLevel() {
        return UserLevel;
    }

    public void setUserLevel(String userLevel) {
        UserLevel = userLevel;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String comments) {
        Comments = comments;
    }

    public String getFavorite() {
        return favorite;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getFeatured() {
        return Featured;
    }

    public void setFeatured(String featured) {
        Featured = featured;
    }

    public String getTotalWatched() {
        return TotalWatched;
    }

    public void setTotalWatched(String totalWatched) {
        TotalWatched = totalWatched;
    }

    public String getTotalPhotos() {
        return TotalPhotos;
    }

    public void setTotalPhotos(String totalPhotos) {
        TotalPhotos = totalPhotos;
    }

    public String getTotalSubscription() {
        return TotalSubscription;
    }

    public void setTotalSubscription(String totalSubscription) {
        TotalSubscription = totalSubscription;
    }

    public String getSubscribers() {
        return Subscribers;
    }

    public void setSubscribers(String subscribers) {
        Subscribers = subscribers;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }


    public String getUserId() {
        return UserId;
    }

    public void setUserId(String userId) {
        UserId = userId;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }


    public String getFirstName() {
        return FirstName;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public String getLastName() {
        return LastName;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public String getProfileHits() {
        return ProfileHits;
    }

    public void setProfileHits(String profileHits) {
        ProfileHits = profileHits;
    }

    public String getTotalVideos() {
        return TotalVideos;
    }

    public void setTotalVideos(String totalVideos) {
        TotalVideos = totalVideos;
    }

    public String getAvators() {
        return Avators;
    }

    public void setAvators(String avators) {
        Avators = avators;
    }

    public String getMedium() {
        return medium;
    }

    public void setMedium(String medium) {
        this.medium = medium;
    }

    public String getXmedium() {
        return xmedium;
    }

    public void setXmedium(String xmedium) {
        this.xmedium = xmedium;
    }

    public String getLarge() {
        return large;
    }

    public void setLarge(String large) {
        this.large = large;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getDisplayName() {
        return DisplayName;
    }

    public void setDisplayName(String displayName) {
        DisplayName = displayName;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Fills this object from a user JSON object and returns this so calls can be chained. An
     * exception anywhere in the first block stops the setters after it, but fields set before it
     * keep their new values. The catch then rebuilds info from whichever sections exist.
     */
    public User initWithJsonObject(JSONObject obj){
        try {


            JSONObject aboutActivity,currentLocation,basic_info,portfolioJson;


            // optString returns an empty string for a missing key, so these fields become ""
            // rather than null.
            setUserId(obj.optString("userid"));
            setUserName(obj.optString("username"));
            setName(obj.optString("name"));
            setFirstName(Functions.html2text(obj.optString("first_name")));
            setLastName(Functions.html2text(obj.optString("last_name")));
            // Each count is parsed with Double.parseDouble and then formatted by
            // Functions.FormatNumber, and an empty value becomes "0". A non-numeric value such as
            // "n/a" throws NumberFormatException. That skips every later setter in this block,
            // including the display name, admin flag and sections.
            if (obj.optString("profile_hits").length() > 0)
                setProfileHits(Functions.FormatNumber(Double.parseDouble(obj.optString("profile_hits"))));
            else
                setProfileHits("0");

            if (obj.optString("total_videos").length() > 0)
                setTotalVideos(Functions.FormatNumber(Double.parseDouble(obj.optString("total_videos"))));
            else
                setTotalVideos("0");

            if (obj.optString("total_comments").length() > 0)
                setComments(Functions.FormatNumber(Double.parseDouble(obj.optString("total_comments"))));
            else
                setComments("0");

            if (obj.optString("rated_by").length() > 0)
                setFavorite(Functions.FormatNumber(Double.parseDouble(obj.optString("rated_by"))));
            else
                setFavorite("0");

            if (obj.optString("total_likes").length() > 0)
                setLikes(Functions.FormatNumber(Double.parseDouble(obj.optString("total_likes"))));
            else
                setLikes("0");

            if (obj.optString("total_dislikes").length() > 0)
                setDislikes(Functions.FormatNumber(Double.parseDouble(obj.optString("total_dislikes"))));
            else
                setDislikes("0");

            if (obj.optString("total_photos").length() > 0)
                setTotalPhotos(Functions.FormatNumber(Double.parseDouble(obj.optString("total_photos"))));
            else
                setTotalPhotos("0");

            if (obj.optString("total_groups").length() > 0)
                setTotalGroups(Functions.FormatNumber(Double.parseDouble(obj.optString("total_groups"))));
            else
                setTotalGroups("0");


            // These are copied as raw strings with no number formatting, unlike the counts above.
            setRating(obj.optString("rating"));
            setFeatured(obj.optString("featured"));
            setSubscribers(obj.optString("subscribers"));
            setTotalSubscription(obj.optString("total_subscriptions"));
            setAvators(obj.optString("avatar"));
            setProfileTitle(obj.optString("profile_title"));
            setProfileDescription(obj.optString("profile_desc"));
            setIsBlocked(obj.optString("is_blocked"));

            setCover(obj.optString("cover"));

            setEmail(obj.optString("email"));

            // The display name falls back from first plus last name, to name, to username, and
            // finally to the literal Undefined. For example, first name Ann and last name Lee give
            // "Ann Lee". With an empty first name, empty name and username ann, the result is
            // "ann".
            if (getFirstName().length() > 0)
                setDisplayName(getFirstName() + " " + getLastName());
            else if (getName().length() > 0)
                setDisplayName(getName());
            else if (getUserName().length() > 0)
                setDisplayName(getUserName());
            else
                setDisplayName("Undefined");

            // Only the exact string "1" sets admin. Any other level, including an empty one from a
            // missing key, clears it, which undoes an earlier setAdmin(true).
            setUserLevel(obj.optString("level"));
            if (getUserLevel().equals("1")) setIsAdmin(true);
            else setIsAdmin(false);

            // optJSONObject returns null for a missing or non-object section, and the optString
            // call after it then throws NullPointerException. That skips this section and every
            // later one in the block, but the catch still fills info.
            portfolioJson = obj.optJSONObject("portfolio");
            setAbout(portfolioJson.optString("about"));
            setCompanies(portfolioJson.optString("companies"));
            setPortfolioBlogSite(portfolioJson.optString("blog_site"));

            currentLocation = obj.optJSONObject("location");
            setCity(currentLocation.optString("city"));
            setCountry(currentLocation.optString("country"));
            setHomeTown(currentLocation.optString("home_town"));
            setPostalCode(currentLocation.optString("postal_code"));

            aboutActivity = obj.optJSONObject("user_activity");
            setJoined(aboutActivity.optString("joined"));
            setLastLogin(aboutActivity.optString("last_login"));
            setUserStatus(aboutActivity.optString("user_status"));

            basic_info = obj.optJSONObject("basic_info");
            setProfileTags(basic_info.optString("profile_tags"));
            setBlogSite(basic_info.optString("blog_site"));
            setFacebook(basic_info.optString("facebook"));

            // Clearing before adding keeps info at exactly four entries in the fixed order,
            // instead of growing on repeated parses.
            info.clear();
            info.add(basic_info);
            info.add(portfolioJson);
            info.add(currentLocation);
            info.add(aboutActivity);
        }catch(Exception ex){
            System.out.println("UserModel Exception :"+ex.getLocalizedMessage());
            // Reads the four sections again so that info keeps the same four-entry order after a
            // partial parse. Entries are null for sections that are missing.
            JSONObject portfolioJson = obj.optJSONObject("portfolio");
            JSONObject currentLocation = obj.optJSONObject("location");
            JSONObject aboutActivity = obj.optJSONObject("user_activity");
            JSONObject basic_info = obj.optJSONObject("basic_info");
            info.clear();
            info.add(basic_info);
            info.add(portfolioJson);
            info.add(currentLocation);
            info.add(aboutActivity);
        }
        // A separate try means a missing permissions object is ignored and leaves allowUpload at
        // its previous value. A present object without the key sets allowUpload to "".
        try {
            JSONObject permission = obj.optJSONObject("permissions");
            setAllowUpload(permission.optString("allow_video_upload", ""));
        }catch (Exception ex){

        }
        return this;
    }
    /**
     * Refreshes only the section fields and info, and returns this. Ids, counts, names, the
     * display name, the admin flag and allowUpload are left untouched. A missing section stops the
     * later section setters, and the catch rebuilds info as initWithJsonObject does.
     */
    public User updateWithJsonObject(JSONObject obj) {
        try {
        JSONObject aboutActivity, currentLocation, basic_info, portfolioJson;

        portfolioJson = obj.optJSONObject("portfolio");
        setAbout(portfolioJson.optString("about"));
        setCompanies(portfolioJson.optString("companies"));
        setPortfolioBlogSite(portfolioJson.optString("blog_site"));

        currentLocation = obj.optJSONObject("location");
        setCity(currentLocation.optString("city"));
        setCountry(currentLocation.optString("country"));
        setHomeTown(currentLocation.optString("home_town"));
        setPostalCode(currentLocation.optString("postal_code"));

        aboutActivity = obj.optJSONObject("user_activity");
        setJoined(aboutActivity.optString("joined"));
        setLastLogin(aboutActivity.optString("last_login"));
        setUserStatus(aboutActivity.optString("user_status"));

        basic_info = obj.optJSONObject("basic_info");
        setProfileTags(basic_info.optString("profile_tags"));
        setBlogSite(basic_info.optString("blog_site"));
        setFacebook(basic_info.optString("facebook"));

        info.clear();
        info.add(basic_info);
        info.add(portfolioJson);
        info.add(currentLocation);
        info.add(aboutActivity);
    }catch(Exception ex){
        System.out.println("UserModel Exception :"+ex.getLocalizedMessage());
        // Same recovery as in initWithJsonObject: a partial update still leaves info in
        // basic_info, portfolio, location, user_activity order.
        JSONObject portfolioJson = obj.optJSONObject("portfolio");
        JSONObject currentLocation = obj.optJSONObject("location");
        JSONObject aboutActivity = obj.optJSONObject("user_activity");
        JSONObject basic_info = obj.optJSONObject("basic_info");
        info.clear();
        info.add(basic_info);
        info.add(portfolioJson);
        info.add(currentLocation);
        info.add(aboutActivity);
    }

        return this;
    }

    /**
     * Writes 26 strings, then the admin flag as a byte, then 4 more strings, and the parcel
     * constructor must read them back in that order. Section fields, isBlocked and info are not
     * written, so they do not survive passing through an Intent or Bundle.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(UserId);
        dest.writeString(UserName);
        dest.writeString(FirstName);
        dest.writeString(LastName);
        dest.writeString(Featured);
        dest.writeString(ProfileHits);
        dest.writeString(TotalVideos);
        dest.writeString(TotalWatched);
        dest.writeString(TotalPhotos);
        dest.writeString(TotalSubscription);
        dest.writeString(TotalGroups);
        dest.writeString(Subscribers);
        dest.writeString(DisplayName);
        dest.writeString(Avators);
        dest.writeString(rating);
        dest.writeString(sessionId);
        dest.writeString(Comments);
        dest.writeString(favorite);
        dest.writeString(UserLevel);
        dest.writeString(medium);
        dest.writeString(xmedium);
        dest.writeString(large);
        dest.writeString(Name);
        dest.writeString(Email);
        dest.writeString(profileTitle);
        dest.writeString(profileDescription);
        dest.writeByte((byte) (IsAdmin ? 1 : 0));
        dest.writeString(Cover);
        dest.writeString(likes);
        dest.writeString(dislikes);
        dest.writeString(allowUpload);
    }

    @Override
    public int describeContents() {
        // Returns zero because only strings and a byte are written, with no file descriptors.
        return 0;
    }

    /**
     * Android calls createFromParcel to rebuild a User through the protected constructor, and
     * newArray to size arrays when parcelling collections of users.
     */
    public static final Creator<User> CREATOR = new Creator<User>() {
        @Override
        public User createFromParcel(Parcel in) {
            return new User(in);
        }

        @Override
        public User[] newArray(int size) {
            // Returns an array of the requested size with every element null, which Android then
            // fills.
            return new User[size];
        }
    };
}
