package unnamed;

/**
 * Sends the form's feedback off the UI thread; sendFeedback reports the result to the form's
 * handler.
 */
final class RefreshRunnable implements Runnable {
    final StoreFormFragment form;

    RefreshRunnable(StoreFormFragment form) {
        this.form = form;
    }
       
    @Override
    public final void run() {
        try {
            StoreFormFragment.sendFeedback(form);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
