// Stand-in for JSR-256 (Mobile Sensor API), which no registry serves: only what the game calls.
package javax.microedition.sensor;

public final class Unit {
    private final String symbol;

    Unit(String symbol) {
        this.symbol = symbol;
    }

    public String toString() {
        return symbol;
    }
}
