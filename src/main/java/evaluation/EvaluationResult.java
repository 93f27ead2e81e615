/*
 * Immutable holder: the constructor fixes the value once, and getValue only reads it back.
 */
package evaluation;

/**
 * What a JSON path gave on one document; the value is null when the path matched nothing.
 */
public class EvaluationResult {

    private final Object value;

    public EvaluationResult(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
