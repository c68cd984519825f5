package sdk.game.core;

/**
 * Does nothing. The GameSdk argument is ignored.
 */
public class EmptyRunnable implements Runnable {
    public EmptyRunnable(GameSdk o){
    }
    @Override
    public void run() {

    }
}
