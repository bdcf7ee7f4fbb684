/*
 * Builds server endpoint URLs by appending fixed paths, and sometimes query parameters, to one
 * HTTPS host on port 8081. Only interactionSearch escapes its argument, using Uri.encode; the
 * other methods append their arguments as given. Paths that end with a slash take whatever text a
 * caller appends as a further path segment. image() accepts either an absolute URL or a media path
 * relative to the server.
 */
package com.drasatro.fucktor.net;

import android.net.Uri;

public class Config {
    public static final String SERVER = "app-server.example";
    /**
     * All endpoint methods build on this prefix, so the scheme, host and port are set here alone.
     */
    public static final String host = "https://"+SERVER+":8081/";
    public static String verifyEmail(){
        return host + "im/profile/verify-email";
    }
    public static String diagnosisTalk(){
        return host + "medical/diagnosis/mobile-talk";
    }
    /**
     * A null start gives the bare endpoint; "5" gives base plus "?start=5".
     */
    public static String diagnosisCreate(String start){
        final String base = host + "medical/diagnosis/mobile-create";
        if(start!=null){
            return base+"?start="+start;
        }
        return base;
    }
    public static String diagnosisCurrent(){
        return host + "medical/diagnosis/mobile-current";
    }
    /**
     * os and ver go into the query unescaped, so "android" and "1.2" give
     * "...check-version?os=android&ver=1.2".
     */
    public static String checkVersion(String os, String ver){
        return host + "mobile/device/check-version?os="+os+"&ver="+ver;
    }
    public static String requestAdd(){
        return host + "medical/request/request/";
    }
    public static String deleteRelation(){
        return host + "medical/relation/delete/";
    }
    public static String requestCancel(){
        return host + "medical/request/cancel";
    }
    public static String requestDeny(){
        return host + "medical/request/deny";
    }
    public static String requestSubmit(){
        return host + "medical/request/submit/";
    }
    public static String requestReport(){
        return host + "medical/request/report/";
    }
    public static String resendSms(){
        return host + "im/profile/resend-activation-code";
    }
    public static String loadTestForm(int testId){
        return host + "medical/lab-test/mobile-load-form?id="+testId;
    }
    public static String graphNode(String id){
        return host + "content/graph/node?id="+id;
    }
    public static String interactionFind(){
        return host + "medical/interaction/mobile-find";
    }
    /**
     * Uri.encode escapes the query, so "a b" becomes "a%20b".
     */
    public static String interactionSearch(String q){
        return host + "medical/interaction/search?q="+Uri.encode(q);
    }
    public static String listTests(){
        return host + "medical/lab-test/list-tests";
    }
    public static String contentGlobalSearch(){
        return host + "content/global";
    }
    public static String contentGlobalMap(){
        return host + "content/global/map";
    }
    public static String disease(){
        return host + "content/disease/view/";
    }
    public static String drug(){
        return host + "content/drug/view/";
    }
    public static String service(){
        return host + "content/service/view/";
    }
    public static String specialty(){
        return host + "content/specialty/view/";
    }
    public static String serviceCenter(){
        return host + "content/service-center/view/";
    }
    public static String serviceProvider(){
        return host + "content/service-provider/view/";
    }
    public static String specialist(){
        return host + "content/specialist/view/";
    }
    public static String user(){
        return host + "content/user/view/";
    }
    public static String userSearch(){
        return host + "content/user/search/";
    }
    public static String post(){
        return host + "content/post/view/";
    }
    public static String init(){
        return host + "mobile/device/init";
    }
    public static String profile(){
        return host + "im/profile/profile";
    }
    public static String avatar(){
        return host + "content/user/pic/";
    }
    public static String cover(){
        return host + "content/media/view/";
    }
    public static String activate(){
        return host + "im/profile/activate";
    }
    public static String changeName(){
        return host + "im/profile/change-name";
    }
    public static String login(){
        return host + "im/profile/login";
    }
    public static String register(){
        return host + "im/profile/register";
    }
    public static String coverstation_talk(){
        return host + "im/message/send";
    }
    public static String logout(){
        return host + "im/profile/logout";
    }
    public static String image(String id){
        String imgUrl = id;
        // Relative paths are resolved against the media endpoint
        if(!imgUrl.toLowerCase().startsWith("http://") &&
                !imgUrl.toLowerCase().startsWith("https://")) {
            // Adding a slash when missing makes "pics/1.png" and "/pics/1.png" both give host plus
            // "content/media/view/pics/1.png".
            if(!imgUrl.startsWith("/"))
                imgUrl = "/"+imgUrl;
            imgUrl = host + "content/media/view" + imgUrl;
        }
        return imgUrl;
    }
    public static String password() {
        return host + "mobile/profile/password";
    }
    public static String registerDevice(){
        return host + "mobile/device/reg-device";
    }
}
