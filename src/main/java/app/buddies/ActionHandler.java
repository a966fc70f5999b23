package app.buddies;

/**
 * An action that ActionThread runs on its own thread.
 */
public interface ActionHandler {

  void perform(int action) throws Exception;
}
