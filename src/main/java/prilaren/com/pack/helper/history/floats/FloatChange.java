/*
 * Holds two float values and a kind number for one change; FloatHistory.recordChange always uses
 * kind 1.
 */
package prilaren.com.pack.helper.history.floats;

public class FloatChange {
    public int kind;
    public float firstValue;
    public float secondValue;

    public FloatChange(int kind, float firstValue, float secondValue){
        this.kind = kind;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

}
