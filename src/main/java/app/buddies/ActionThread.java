/*
 * Runs one action on a target ActionHandler in its own thread, passing the action code and
 * discarding any exception that perform throws.
 */
package app.buddies;

public class ActionThread extends Thread {

  private ActionHandler target;
  private int action;

  public ActionThread(ActionHandler target, int action){
    this.target= target;
    this.action= action;
  }

  public void run (){
    try {
      target.perform(action);
    }catch (Exception e){
    }
  }
}
