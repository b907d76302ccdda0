/*
 * Holds JSON fragments for FCM requests. Joining TOKEN, CONTENT and END in that order gives one
 * JSON object once the $-prefixed placeholders are replaced.
 */
package org.syrovan.fcm;

public class JsonFCM
{
    public static String JSON_SEND_MSG_TOKEN = "{\"to\":\"$token\",";
    public static String JSON_SEND_MSG_CONTENT = "\"notification\":{\"title\":\"$title\",\"body\":\"$message\"},";
    public static String JSON_SEND_MSG_END = "\"android\":{\"priority\":\"high\"},\"time_to_live\":3600}";

    /**
     * The data form puts the token in a registration_ids array and sends its fields under data
     * instead of notification.
     */
    public static String JSON_SEND_DATA_TOKEN = "{\"registration_ids\":[\"$token\"],";
    public static String JSON_SEND_DATA_CONTENT = "\"data\":{\"title\":\"$title\",\"body\":\"$message\",\"intranet\":\"$intranet\",\"internet\":\"$internet\",\"picture\":\"$picture\"},";
    public static String JSON_SEND_DATA_END = "\"priority\":\"high\",\"time_to_live\":3600}";
}
