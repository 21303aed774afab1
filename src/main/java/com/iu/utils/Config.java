/*
 * Holds the server addresses as public static strings built by joining a base address to path and
 * query fragments, plus two preference names. The static initializers build them once, when the
 * class is first loaded. Constructing an instance reruns the same joins from whatever BaseURL
 * holds at that time, so code that changes BaseURL must then create a Config for the derived
 * addresses to follow it. Callers append an id, sort key or search term to the addresses ending in
 * "=", and post form fields to those ending in "/", as StreamService does with StartStream and
 * ClaimChannel does with apiBaseURL plus its own path.
 */
package com.iu.utils;

public class Config {

    /**
     * Root of every other address; it ends in a slash, so the fragments joined to it start without
     * one. Assigning it on its own leaves the derived fields as they were until the constructor
     * runs.
     */
    public static String BaseURL = "https://videoportal.example/";
    /**
     * apiBaseURL has to come first in this declaration, because the later initializers read it by
     * simple name and Java runs static initializers in textual order.
     */
    public static String apiBaseURL = BaseURL + "api_public/",
            getHomePageURL = apiBaseURL + "homePage/",
            getCategoriesURL = apiBaseURL + "getCategories/?type=",
            getVideosURL = apiBaseURL + "getVideos/?sort=",
            getVideoDetailURL = apiBaseURL + "getVideo/?videoid=",
            getVideoAgainstVideokeyURL = apiBaseURL + "getVideo/?videokey=",
            getUsersURL = apiBaseURL + "getUsers/?sort=",
            getUserURL = apiBaseURL + "getUser/?userid=",
            getUserAgainstUserNameURL = apiBaseURL + "getUser/?username=",
            getGroupsURL = apiBaseURL + "getGroups/?sort=",
            getCollectionsURL = apiBaseURL + "getCollections/?sort=",
            getPhotosURL = apiBaseURL + "getPhotos/?sort=",
            getPhotosAgainstUseridURL = apiBaseURL + "getPhotos/?order=date_added+desc&userid=",
            getGroupsAgainstUseridURL = apiBaseURL + "getGroups/?order=date_added+desc&userid=",
            getUploadVideosURL = apiBaseURL + "getVideos/?order=date_added+desc&userid=",
            getFavoritesVideosURL = apiBaseURL + "getVideos/?favorite=yes&order=date_added+desc&userid=",
            getSubscribersURL = apiBaseURL + "getSubscribers/?userid=",
            getSubscriptionURL = apiBaseURL + "getSubscriptions/?userid=",
            getPlaylistURL = apiBaseURL + "getPlaylists/?order=date_added+desc&userid=",
            getMyGroupsURL = apiBaseURL + "getMyGroups/?userid=",
            getJoinedGroupsURL = apiBaseURL + "getJoinedGroups/?userid=",
            getGroupVideosURL = apiBaseURL + "getGroupVideos/?order=date_added+desc&group_id=",
            getGroupMembersURL = apiBaseURL + "getGroupMembers/?order=date_added+desc&group_id=",
            getGroupTopicsURL = apiBaseURL + "getGroupTopics/?order=date_added+desc&group_id=",
            getTopicCommentsURL = apiBaseURL + "getComments/?type=t&type_id=",
            getPhotoCommentsURL = apiBaseURL + "getComments/?type=p&type_id=",
            getCollectionCommentsURL = apiBaseURL + "getComments/?type=collection&type_id=",
            getVideoCommentsURL = apiBaseURL + "getComments/?type=video&type_id=",
            getRelatedVideosURL = apiBaseURL + "getRelatedVideos/?order=date_added+desc&videoid=",
            addCommentsURL = apiBaseURL + "addComment/",
            addFavoriteURL = apiBaseURL + "addFavorite/",
            createPlaylistURL = apiBaseURL + "addPlaylist/",
            addtoPlaylistURL = apiBaseURL + "addPlaylistItem/",
            getFlagOptionsURL = apiBaseURL + "videoFlagOptions/",
            ReportURL = apiBaseURL + "reportIt/",
            getUploadFieldsURL = apiBaseURL + "getFields/",
            updateVideoURL = apiBaseURL + "updateVideo/",
            logInURL = apiBaseURL + "login/",
            logOutURL = apiBaseURL + "logout/",
            sendMessageURL = apiBaseURL + "sendMessage/",
            signUpURL = apiBaseURL + "signup/",
            signUpBySocialNetworksURL = apiBaseURL + "signupWithSocialNetworks/",
            activateAccountURL = apiBaseURL + "codeActivate/",
            resendActivationCodeURL = apiBaseURL + "codeResend/",
            updatePhotoURL = apiBaseURL + "updatePhoto/",
            uploadPhotoURL = apiBaseURL + "uploadPhoto/",
            getConfigURL = apiBaseURL + "getConfigs/",
            getPlaylistItemsURL = apiBaseURL + "getPlaylistItems/?playlist_id=",
            createCollectionURL = apiBaseURL + "createCollection/",
            getGroupDetailURL = apiBaseURL + "getGroups/?group_id=",
            getCollectionDetailURL = apiBaseURL + "getCollectionItems/?collection_id=",
            joinGroupURL = apiBaseURL + "joinGroup/",
            leaveGroupURL = apiBaseURL + "leaveGroup/",
            deleteGroupURL = apiBaseURL + "deleteGroup/?group_id=",
            subscribeUserURL = apiBaseURL + "subscribeUser/",
            unsubscribeUserURL = apiBaseURL + "unsubscribeUser/",
            isSubscribeUserURL = apiBaseURL + "isSubscribed/",
            likeUserURL = apiBaseURL + "rateUser/",
            likeVideoURL = apiBaseURL + "rateVideo/",
            rateItURL = apiBaseURL + "rateIt/",
            isRatedURL = apiBaseURL + "getLikes/",
            searchVideoURL = apiBaseURL + "search/?type=v&order=date_added+desc&query=",
            searchUserURL = apiBaseURL + "search/?type=u&order=date_added+desc&query=",
            searchGroupURL = apiBaseURL + "search/?type=g&order=date_added+desc&query=",
            searchPhotoURL = apiBaseURL + "search/?type=p&order=date_added+desc&query=",
            getUsersWithIdURL = apiBaseURL + "getUsers/?userid=",
            getCollectionsOfUserURL = apiBaseURL + "getCollections/?userid=",
            staticUploadURL = BaseURL + "actions/file_uploader.php",
            aboutUsURL = BaseURL + "page/1/about-us",
            termsOfServicesURL = BaseURL + "page/3/terms-of-serivce",
            freqAskedQuestionsURL = BaseURL + "page/19/",
            StartStream = apiBaseURL + "start_streaming/",
            StopStream = apiBaseURL + "stop_streaming/",
            blockURL = apiBaseURL + "blockUser/",
            unBlockURL = apiBaseURL + "unBlockUser/",
            getPages = apiBaseURL + "getPages/",
            reportCommentURL = apiBaseURL + "spamComment/";

    /**
     * Not derived from BaseURL, so the constructor does not touch it.
     */
    public static String getPrefName = "cloudstv";
    /**
     * Also independent of BaseURL, and likewise left alone by the constructor.
     */
    public static String downloadPref = "DownloadedVideos";

    // Rebuilds the URLs from the current BaseURL
    public Config()
    {
        // Must be assigned first: every line below except the last four reads apiBaseURL, so
        // assigning it later would build them from the previous base.
        apiBaseURL = BaseURL + "api_public/";
        getHomePageURL = apiBaseURL + "homePage/";
        getCategoriesURL = apiBaseURL + "getCategories/?type=";
        // The sort key is left for the caller to append after "sort=", and the same holds for the
        // users, groups, collections and photos lists below.
        getVideosURL = apiBaseURL + "getVideos/?sort=";
        // Worked example: with BaseURL set to B this becomes B + "api_public/getVideo/?videoid=",
        // and a caller appending video id 42 requests B + "api_public/getVideo/?videoid=42".
        getVideoDetailURL = apiBaseURL + "getVideo/?videoid=";
        getVideoAgainstVideokeyURL = apiBaseURL + "getVideo/?videokey=";
        getUsersURL = apiBaseURL + "getUsers/?sort=";
        getUserURL = apiBaseURL + "getUser/?userid=";
        // The same getUser endpoint as the line above, but keyed by username rather than userid.
        getUserAgainstUserNameURL = apiBaseURL + "getUser/?username=";
        getGroupsURL = apiBaseURL + "getGroups/?sort=";
        getCollectionsURL = apiBaseURL + "getCollections/?sort=";
        getPhotosURL = apiBaseURL + "getPhotos/?sort=";
        // The fixed "order=date_added+desc" comes before the id; under standard query decoding the
        // "+" reads as a space, giving the value "date_added desc".
        getPhotosAgainstUseridURL = apiBaseURL + "getPhotos/?order=date_added+desc&userid=";
        getGroupsAgainstUseridURL = apiBaseURL + "getGroups/?order=date_added+desc&userid=";
        getUploadVideosURL = apiBaseURL + "getVideos/?order=date_added+desc&userid=";
        // Fixed favorite=yes and order parameters come first, so the user id the caller appends
        // lands on the final userid parameter.
        getFavoritesVideosURL = apiBaseURL + "getVideos/?favorite=yes&order=date_added+desc&userid=";
        getSubscribersURL = apiBaseURL + "getSubscribers/?userid=";
        getSubscriptionURL = apiBaseURL + "getSubscriptions/?userid=";
        getPlaylistURL = apiBaseURL + "getPlaylists/?order=date_added+desc&userid=";
        getMyGroupsURL = apiBaseURL + "getMyGroups/?userid=";
        getJoinedGroupsURL = apiBaseURL + "getJoinedGroups/?userid=";
        getGroupVideosURL = apiBaseURL + "getGroupVideos/?order=date_added+desc&group_id=";
        getGroupMembersURL = apiBaseURL + "getGroupMembers/?order=date_added+desc&group_id=";
        getGroupTopicsURL = apiBaseURL + "getGroupTopics/?order=date_added+desc&group_id=";
        // The order of these assignments matters only for apiBaseURL; each other line reads just
        // apiBaseURL or BaseURL, never another derived field.
        reportCommentURL = apiBaseURL + "spamComment/";

        // These four share the getComments endpoint and differ only in the type value (t, p,
        // collection, video); the caller appends the item's id after type_id.
        getTopicCommentsURL = apiBaseURL + "getComments/?type=t&type_id=";
        getPhotoCommentsURL = apiBaseURL + "getComments/?type=p&type_id=";
        getCollectionCommentsURL = apiBaseURL + "getComments/?type=collection&type_id=";
        getVideoCommentsURL = apiBaseURL + "getComments/?type=video&type_id=";
        // The video id is appended last, after the fixed order parameter.
        getRelatedVideosURL = apiBaseURL + "getRelatedVideos/?order=date_added+desc&videoid=";
        addCommentsURL = apiBaseURL + "addComment/";
        addFavoriteURL = apiBaseURL + "addFavorite/";
        createPlaylistURL = apiBaseURL + "addPlaylist/";
        addtoPlaylistURL = apiBaseURL + "addPlaylistItem/";
        getFlagOptionsURL = apiBaseURL + "videoFlagOptions/";
        ReportURL = apiBaseURL + "reportIt/";
        getUploadFieldsURL = apiBaseURL + "getFields/";
        updateVideoURL = apiBaseURL + "updateVideo/";
        // The addresses ending in "/" take no appended value; request data goes in posted
        // parameters instead.
        getConfigURL = apiBaseURL + "getConfigs/";
        getPlaylistItemsURL = apiBaseURL + "getPlaylistItems/?playlist_id=";
        // Uses the same getGroups endpoint as getGroupsURL, but with group_id in place of sort.
        getGroupDetailURL = apiBaseURL + "getGroups/?group_id=";
        getCollectionDetailURL = apiBaseURL + "getCollectionItems/?collection_id=";
        joinGroupURL = apiBaseURL + "joinGroup/";
        leaveGroupURL = apiBaseURL + "leaveGroup/";
        // Unlike join and leave, which end in "/", the group id is appended to the address here.
        deleteGroupURL = apiBaseURL + "deleteGroup/?group_id=";
        subscribeUserURL = apiBaseURL + "subscribeUser/";
        unsubscribeUserURL = apiBaseURL + "unsubscribeUser/";
        isSubscribeUserURL = apiBaseURL + "isSubscribed/";
        likeUserURL = apiBaseURL + "rateUser/";
        likeVideoURL = apiBaseURL + "rateVideo/";
        rateItURL = apiBaseURL + "rateIt/";
        isRatedURL = apiBaseURL + "getLikes/";
        // Account actions (login, logout, messaging, sign-up and activation) are all plain paths
        // under apiBaseURL.
        logInURL = apiBaseURL + "login/";
        logOutURL = apiBaseURL + "logout/";
        sendMessageURL = apiBaseURL + "sendMessage/";
        signUpURL = apiBaseURL + "signup/";
        signUpBySocialNetworksURL = apiBaseURL + "signupWithSocialNetworks/";
        activateAccountURL = apiBaseURL + "codeActivate/";
        resendActivationCodeURL = apiBaseURL + "codeResend/";
        // The four search addresses differ only in type (v, u, g, p) and end in "query=", so the
        // caller's search term is appended last.
        searchVideoURL = apiBaseURL + "search/?type=v&order=date_added+desc&query=";
        searchUserURL = apiBaseURL + "search/?type=u&order=date_added+desc&query=";
        searchGroupURL = apiBaseURL + "search/?type=g&order=date_added+desc&query=";
        searchPhotoURL = apiBaseURL + "search/?type=p&order=date_added+desc&query=";
        // Keyed by userid, unlike getUsersURL, which takes a sort key.
        getUsersWithIdURL = apiBaseURL + "getUsers/?userid=";
        getCollectionsOfUserURL = apiBaseURL + "getCollections/?userid=";
        createCollectionURL = apiBaseURL + "createCollection/";
        uploadPhotoURL = apiBaseURL + "uploadPhoto/";
        updatePhotoURL = apiBaseURL + "updatePhoto/";
        blockURL = apiBaseURL + "blockUser/";
        unBlockURL = apiBaseURL + "unBlockUser/";
        getPages = apiBaseURL + "getPages/";
        // StreamService posts to StartStream when it starts, so rebuilding before the service runs
        // changes where the stream details go.
        StartStream = apiBaseURL + "start_streaming/";
        StopStream = apiBaseURL + "stop_streaming/";
        // These four are joined to BaseURL directly rather than apiBaseURL, so they point at the
        // upload script and site pages outside the api_public path.
        staticUploadURL = BaseURL + "actions/file_uploader.php";
        aboutUsURL = BaseURL + "page/1/about-us";
        termsOfServicesURL = BaseURL + "page/3/terms-of-serivce";
        freqAskedQuestionsURL = BaseURL + "page/19/";
    }

}
