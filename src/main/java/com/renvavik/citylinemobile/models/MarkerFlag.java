/*
 * Describes one flag of a machine: a code string, an error level, a display text and a bit
 * position, all settable after construction. The natural ordering compares only errorLevel, in
 * ascending order, which MachineMarker relies on when it sorts to find the highest level. Two
 * flags with equal levels compare as 0 even if their codes differ, while equals remains the
 * identity check inherited from Object.
 */
package com.renvavik.citylinemobile.models;

@SuppressWarnings("ComparableImplementedButEqualsNotOverridden")
public class MarkerFlag implements Comparable<MarkerFlag> {
    private String errorFlag;
    private int errorLevel;
    private String translation;
    private int bitPosition;

    public MarkerFlag(int errorLevel, String errorFlag, String translation, int bitPosition) {
        this.errorFlag = errorFlag;
        this.errorLevel = errorLevel;
        this.translation = translation;
        this.bitPosition = bitPosition;
    }

    public int getErrorLevel() {
        return errorLevel;
    }

    public void setErrorLevel(int errorLevel) {
        this.errorLevel = errorLevel;
    }

    public String getErrorFlag() {
        return errorFlag;
    }

    public void setErrorFlag(String errorFlag) {
        this.errorFlag = errorFlag;
    }

    public String getTranslation() {
        return translation;
    }

    public void setTranslation(String translation) {
        this.translation = translation;
    }

    public int getBitPosition() {
        return bitPosition;
    }

    public void setBitPosition(int bitPosition) {
        this.bitPosition = bitPosition;
    }

    @Override
    public int compareTo(MarkerFlag markerFlag) {
        return (Integer.compare(errorLevel, markerFlag.getErrorLevel()));
    }
}
