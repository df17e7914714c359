package unnamed;

/**
 * Reloads the form. Any failure is only printed, so a failed load shows nothing to the user.
 */
final class RefreshRunnable implements Runnable {
    final StoreFormFragment form;

    RefreshRunnable(StoreFormFragment form) {
        this.form = form;
    }
       
    @Override
    public final void run() {
        try {
            form.tryLoad();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
