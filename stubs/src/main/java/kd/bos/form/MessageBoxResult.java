// Stand-in of the platform (kd.bos) for running the plugins here: the answer to a confirmation (an OK button answers Yes).
package kd.bos.form;

public enum MessageBoxResult {
    None(0), Yes(6), No(7), Cancel(2), OK(6);

    private final int value;

    MessageBoxResult(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
