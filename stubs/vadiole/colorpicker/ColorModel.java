// Stand-in for the colour picker library's colour models, which no reachable registry serves.
package vadiole.colorpicker;

public enum ColorModel {
    RGB
}
