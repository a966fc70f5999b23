package app.buddies;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import app.chat.ui.UiStrings;
import app.ui.AppMain;
import app.ui.ByteCodec;

public class Account {

  public static final int SERVICE_HOME= 0;
  public static final int SERVICE_ICQ= 1;
  public static final int SERVICE_YAHOO= 2;
  public static final int SERVICE_MSN= 3;

  // account fields
  String [] ids= new String[5];
  String [] passwords= new String[5];
  String [] aliases;
  String nickname;
  String email;
  /**
   * Indexed by the SERVICE_ constants, like ids and passwords; a new Account enables only the home
   * slot.
   */
  boolean [] enabled= new boolean[5];
  boolean [] loggedIn= new boolean[5];

  public Account    () {
    aliases= new String [5];
    enabled[SERVICE_HOME]= true;
  }

  /**
   * Copies ids, passwords, enabled flags, nickname and email; the copy's loggedIn flags start
   * false and its aliases array starts empty.
   */
  public Account    (Account acc){
    this();
    for (int i= 0; i < 5; i++){
      if (acc.ids[i]!= null){
        ids[i]= new String(acc.ids[i]);
      }
      if (acc.passwords[i]!= null){
        passwords[i]= new String(acc.passwords[i]);
      }
      enabled[i]= acc.enabled[i];
    }
    nickname= acc.nickname;
    email= acc.email;
  }

  /**
   * Expects, for each of five slots, an enabled byte (1 means enabled), then a one-byte id length
   * and the id bytes, then a password length and its bytes; nickname and email follow, each
   * length-prefixed, where zero means null.
   */
  public Account    (byte [] stream) throws Exception {
    this(); // init aliases array
    ByteArrayInputStream in= new ByteArrayInputStream (stream);
    byte [] buf= new byte[256];
    int len;
    for (int i= 0; i < 5; i++){
      len= in.read();
      // Any byte other than 1, including -1 at end of stream, leaves the slot disabled.
      enabled[i]= (len== 1);
      // read id
      // if id cannot be read, skip rest of the account
      if ((len= in.read())<= 0){
        // A zero id length, or end of stream, marks an empty slot: no password is read, which
        // matches the two zero bytes toBytes writes for it.
        ids[i]= null;
        passwords[i]= null;
        enabled[i]= false;
      }
      else {
        in.read(buf, 0, len);
        ids[i]= ByteCodec.readString(buf, 0, len, "UTF-8");
        // read password
        len= in.read();
        in.read(buf, 0, len);
        passwords[i]= ByteCodec.readString(buf, 0, len, "UTF-8");
      }
    }
    // read nickname
    if ((len= in.read())<= 0){
      nickname= null;
    }
    else{
      in.read(buf, 0, len);
      nickname= ByteCodec.readString(buf, 0, len, "UTF-8");
    }
    // read email
    if ((len= in.read())<= 0){
      email= null;
    }
    else{
      in.read(buf, 0, len);
      email= ByteCodec.readString(buf, 0, len, "UTF-8");
    }
    in.close();
  }

  /**
   * Returns null unless the home id and password are set, and also when a write fails. A slot
   * without an id or password is written as two zero bytes (flag and id length).
   */
  public byte [] toBytes (){
    if (ids[SERVICE_HOME]== null || passwords[SERVICE_HOME]== null){
      return null;
    }
    byte [] buf= new byte[300];
    try {
      ByteArrayOutputStream out= new ByteArrayOutputStream();
      for (int i=0; i< 5; i++){
        if (ids[i]== null || passwords[i]== null){
          out.write(0);
          out.write(0);
          continue;
        }
        // write enabled flag
        if (enabled[i]){
          out.write(1);
        }
        else {
          out.write(0);
        }
        // write id
        out.write(buf, 0, ByteCodec.writeString(ids[i], buf, 0, "UTF-8"));
        // write password
        out.write(buf, 0, ByteCodec.writeString(passwords[i], buf, 0, "UTF-8"));
      }
      // write nickname
      if (nickname!= null)
        out.write(buf, 0, ByteCodec.writeString(nickname, buf, 0, "UTF-8"));
      else
        out.write(0);
      // write email
      if (email!= null)
        out.write(buf, 0, ByteCodec.writeString(email, buf, 0, "UTF-8"));
      else
        out.write(0);
      return out.toByteArray();
    } catch (Exception e){
      return null;
    }
  }

  /**
   * Returns true only when the flag changed for ICQ, Yahoo or MSN. For example, setLoggedIn("msn",
   * true) stores the flag at index 3 and updates menu row 4; rows 3, 4 and 5 are the MainMenu
   * items for ICQ, MSN and Yahoo.
   */
  public boolean setLoggedIn    (String serviceName, boolean login){
    int service= serviceIndex(serviceName);
    if (loggedIn[service]!= login){
      loggedIn[service]= login;
      int row;
      switch (service){
        case SERVICE_ICQ:
          row= 3;
          break;
        case SERVICE_YAHOO:
          row= 5;
          break;
        case SERVICE_MSN:
          row= 4;
          break;
        default:
          // The home service still has its flag changed, but it has no menu row, so the method
          // returns false.
          return false;
      }
      ProtocolHandler.mainMenu.updateItem(row,
          login? AppMain.images[0]: AppMain.images[1], null);
      return true;
    }
    return false;
  }

  /**
   * Two accounts are equal when both home ids are set and match ignoring case; any other object,
   * or a null home id on either side, is unequal.
   */
  public boolean equals (Object obj){
    if (obj instanceof Account){
      Account acc= (Account)obj;
      if (ids[SERVICE_HOME]!= null && acc.ids[SERVICE_HOME]!= null
          && ids[SERVICE_HOME].toLowerCase().compareTo(acc.ids[SERVICE_HOME].toLowerCase())== 0){
        return true;
      }
    }
    return false;
  }

  public String describe    (boolean password){
    StringBuffer strBuf= new StringBuffer ();
    if (nickname!= null){
      strBuf.append("Nickname: "+ nickname);
    }
    strBuf.append("\n ID: "+ ids[SERVICE_HOME]);
    if (password){
      strBuf.append("\nPassword: "+ passwords[SERVICE_HOME]);
    }
    if (email!= null){
      strBuf.append("\nEmail Address: "+ email);
    }
    return strBuf.toString();
  }

  /**
   * Compares without regard to case; any name other than ICQ, Yahoo or MSN, "Palaver" included,
   * gives SERVICE_HOME. A null name throws from toUpperCase.
   */
  public static int serviceIndex  (String name){
    name= name.toUpperCase();
    if (name.compareTo("ICQ".toUpperCase())== 0){
      return SERVICE_ICQ;
    }
    if (name.compareTo("Yahoo".toUpperCase())== 0){
      return SERVICE_YAHOO;
    }
    if (name.compareTo("MSN".toUpperCase())== 0){
      return SERVICE_MSN;
    }
    return SERVICE_HOME;
  }

  public static String extractUserId    (String screenName){
    if (screenName!= null){
      int pos= screenName.lastIndexOf('@');
      if (pos> 0){
        screenName= screenName.substring(0, pos);
        return screenName.replace('%', '@');
      }
    }
    return null;
  }

  public static String extractServiceName    (String screenName){
    if (screenName!= null){
      int posAt= screenName.lastIndexOf('@');
      int posHost= screenName.indexOf("im.palaver.example", posAt);
      if (posAt> 0 && posHost> posAt){
        if (posHost== posAt+1) return "Palaver";
        return screenName.substring(posAt+1, posHost- 1);
      }
    }
    return null;
  }

  public static String getServiceLabel (String screenName){
    String serviceName= extractServiceName(screenName);
    if (serviceName!= null){
      return UiStrings.NETWORK_NAMES[serviceIndex(serviceName)];
    }
    return null;
  }

}
