package com.valsalia.pdf.font.metrics2;

/**
 * A named entry of an AFM file with numbers: a track kern (TrackKern degree min-ptsize min-kern
 * max-ptsize max-kern) or a ligature (L successor ligature).
 */
public class PairKern {
    private final String name;
    private final String value;
    private final float[] numbers;

    public PairKern(String name, String value, float[] numbers) {
        this.name = name;
        this.value = value;
        this.numbers = numbers;
    }
    public String getName() {
        return name;
    }
    public String getValue() {
        return value;
    }
    public float[] getNumbers() {
        return numbers;
    }
}
