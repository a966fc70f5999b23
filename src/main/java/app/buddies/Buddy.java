/*
 * Holds one contact as a list item with a screen name, a numeric status, a description and an
 * order. The screen name feeds both the fallback label built at construction and the details text,
 * through Account helpers; equality matches screen names ignoring case or identical non-empty
 * labels, and toString joins label, details and status name.
 */
package app.buddies;

import javax.microedition.lcdui.Image;

import app.chat.ui.UiStrings;

public class Buddy extends BuddyListItem {
    /**
     * Status values serve as indexes into UiStrings.STATUS_NAMES in toString, so any other value
     * throws there.
     */
    public static final int STATUS_OFFLINE = 0;
    public static final int STATUS_ONLINE = 1;
    public static final int STATUS_BUSY = 2;
    public static final int STATUS_UNKNOWN = 3;
    
    public String screenName;
    public int status;
    public String description;
    public int order;

	public Buddy(Image icon, String label, String screenName, int status) {
		super(icon, label);
        this.screenName = screenName;
        // With no label given, the label is rebuilt as user id, a hyphen and, when Account has
        // one, the service label.
        if (label == null || label.length() == 0) {
    		StringBuffer name = new StringBuffer();
            name.append(Account.extractUserId(this.screenName));
            name.append("-");
            String serviceLabel = Account.getServiceLabel(this.screenName);
            if (serviceLabel != null) name.append(serviceLabel);
            this.label = name.toString();
        }
        this.status = status;
 	}
    
    public boolean equals(Object o) {
        if (o instanceof Buddy) {
            Buddy b = (Buddy) o;
            // the validation for screen names is a little different
            if (this.screenName.toLowerCase().compareTo(b.screenName.toLowerCase()) == 0) {
                return true;
            }
            
            else if ((label != null && label.length() > 0) && 
                label.compareTo(b.label) == 0) {
                return true;
            }
        }
        
        return false;
    }	
    
    public String getDetails() {
        StringBuffer display = new StringBuffer();
        String userId = Account.extractUserId(screenName);
        // With no extractable user id the details stay empty, and toString then skips that block.
        if (userId != null) {
            display.append(Account.getServiceLabel(screenName) + " user:\n");
            display.append(userId);
        }
        return display.toString();
    }
    
    public String toString() {
        StringBuffer b = new StringBuffer();
        if (label != null && label.length() > 0)
            b.append("Buddy: " + label + "\n");
        String details = getDetails();
        if (details.length() > 0) {
            b.append(details);
            b.append("\n");
        }
        b.append(UiStrings.STATUS_NAMES[status]);
                
        return b.toString();
    }
}
