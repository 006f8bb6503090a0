/*
 * A task whose run sets counter back to 0; limit starts at 3, and the owner is kept.
 */
package nax.naxan.naxReader.logic;

final class ResetCounter implements Task {
    private int counter;
    private int limit;
    private HttpRequest owner;
    ResetCounter(HttpRequest owner) {
        this.owner = owner;
        counter = 0;
        limit = 3;
    }
    @Override
    public final void run() {
        counter = 0;
    }
}
