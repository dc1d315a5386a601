/*
 * Holds live chat message constants: the type codes "1" to "5" for text, like, join, exit and
 * host-leave messages, and the key names for the message type, sender nickname and avatar.
 */
package lib.kuaizhan.sohu.com.livemodule.live.data.model;

public class EMMessage {
    public static final String MESSAGE_TYPE_TXT = "1";
    public static final String MESSAGE_TYPE_LIKE = "2";
    public static final String MESSAGE_TYPE_JOIN = "3";
    public static final String MESSAGE_TYPE_EXIT = "4";
    public static final String MESSAGE_TYPE_HOST_LEAVE = "5";
    public static final String Live_Message_Type_KEY = "Live_Message_Type_KEY";
    public static final String Live_Message_Sender_Nickname_KEY = "Live_Message_Sender_Nickname";
    public static final String Live_Message_Avatar_KEY = "Live_Message_Avatar_KEY";
}
