package com.iflytek.im.utils;

import android.text.TextUtils;

import com.iflytek.im.controller.XMPPConnectionController;
import com.iflytek.im.core.util.IFlyXMPPStringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jxmpp.util.XmppStringUtils;

public class MyXMPPStringUtils extends IFlyXMPPStringUtils {
	
	/**
	 * Get the group id from the from field of the cloud push messages
	 * @param from
	 * @return
	 */
	public static String parseGroupId(String from) {
		//如果云推送消息的from字段中包含"@conference"，则去掉 "/"之后的内容
		if(from == null) {
			from = null;
		    }
		else if(from.contains("@conference"))
			from = XmppStringUtils.parseBareJid(from);
		// null comes back as null. Only values containing "@conference" lose their resource;
		// anything else is returned unchanged.
		return from;
	}
    
    public static String completeStandardJid(String userName){
    	// Returns null when there is no localpart. The service name is read from the connection
    	// controller singleton on each call.
    	String localpart = parseLocalpart(userName);
    	if(TextUtils.isEmpty(localpart)){
    		return null;
    	}
    	String serviceName = XMPPConnectionController.getInstance().getServiceName();
    	return XmppStringUtils.completeJidFrom(localpart, serviceName);
    }

    public static String completeGroupId(String groupId){
    	String localpart = parseLocalpart(groupId);
    	// Gives an empty string, not null, when there is no localpart, and appends "@conference"
    	// with no further domain.
    	return TextUtils.isEmpty(localpart) ? "" : localpart.concat("@conference");
    };
    
    /**
     * Escape the jid to avoid the node name is capital letters
     * @param normalJid the called party's jid
     * @return
     */
    public static String escapeJid(String normalJid) {
    	
    	if (TextUtils.isEmpty(normalJid)) {
    		normalJid = "";
    	} else {
    		// Each capital becomes '$' plus its lowercase letter, so "AbC" becomes "$ab$c". The
    		// matcher scans the original string, while replace changes every copy of that letter
    		// at once. Empty or null input gives "".
    		Pattern pattern = Pattern.compile("[A-Z]");
        	Matcher matcher = pattern.matcher(normalJid);
        	while (matcher.find()) {
        		String capital = matcher.group();
        		normalJid = normalJid.replace(capital, '$' + capital.toLowerCase());
        	}
    	}
    	
    	return normalJid;
    }
    
    /**
     * Transfer the escape jid to normal jid
     * @param escapeJid the escape jid
     * @return
     */
    public static String antiEscapeJid(String escapeJid) {
    	
    	if (TextUtils.isEmpty(escapeJid)) {
    		escapeJid = "";
    	}else {
    		// Undoes escapeJid, so "$ab$c" becomes "AbC". Empty or null input gives "".
    		Pattern pattern = Pattern.compile("\\$[a-z]");
        	Matcher matcher = pattern.matcher(escapeJid);
        	while (matcher.find()) {
        		String capital = matcher.group();
        		escapeJid = escapeJid.replace(capital, capital.replace("$", "").toUpperCase());
        	}
    	}

    	return escapeJid;
    }
}
