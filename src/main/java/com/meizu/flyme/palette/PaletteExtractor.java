/*
 * Picks one representative colour, either from a list of palette swatches or from a bitmap. The
 * list path copies each swatch into a mutable Swatch, sorts by population and greedily merges
 * swatches close in hue, saturation and lightness. It returns the largest cluster's colour unless
 * that cluster is light and a later one is close enough in size. The bitmap path builds a Palette
 * filtered by ColorFilter, takes the first named swatch that has colour, and passes the result
 * through tuneColor, which caps some bright colours and lifts weak saturation. Null or empty input
 * gives opaque black.
 */
package com.meizu.flyme.palette;

import android.graphics.Bitmap;
import android.graphics.Color;
import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PaletteExtractor {
    private final static PopulationComparator POPULATION_COMPARATOR = new PopulationComparator();

    /**
     * Orders swatches by population, largest first, by subtracting s1's count from s2's.
     */
    private static class PopulationComparator implements Comparator {
        @Override
        public int compare(Object arg0, Object arg1) {
            return compareByPopulation((Swatch) arg0, (Swatch) arg1);
        }


        public int compareByPopulation(Swatch s1, Swatch s2) {
            return s2.population - s1.population;
        }
    }

    public static class Swatch {
        public int red;
        public int green;
        public int blue;
        public float hue;
        public float saturation;
        public float lightness;
        public int   rgb;
        public int   population;
        public int   isLight;
        public boolean processed;

        public Swatch(int r, int g, int b, float h, float s, float l, int c_rgb, int population) {
            this.red = r;
            this.green = g;
            this.blue = b;
            this.hue = h;
            this.saturation = s;
            this.lightness = l;
            this.rgb = c_rgb;
            this.population = population;
            // Lightness above 0.5 flags a light swatch; dominantColorOf(List) uses this flag to
            // decide whether to look past the top cluster.
            this.isLight = l > 0.5f ? 1 : 0;
            this.processed = false;
        }

    }

    /**
     * Returns opaque black for a null or empty list.
     */
    public static int dominantColorOf(List<Palette.Swatch> palette){
        if(palette  != null && !palette.isEmpty()){
            int color = 0xFF000000;

            List<Swatch> swatchList = new ArrayList<Swatch>();
            List<Swatch> swatchList_merge = new ArrayList<Swatch>();

            for(Palette.Swatch c : palette){
                int c_rgb = c.getRgb();
                int r,g,b;
                float h,s,l;
                int population;
                r = Color.red(c_rgb);
                g = Color.green(c_rgb);
                b = Color.blue(c_rgb);
                float[] hsl = c.getHsl();
                h = hsl[0];
                s = hsl[1];
                l = hsl[2];
                population = c.getPopulation();
                swatchList.add(new Swatch(r, g, b, h, s, l, c_rgb, population));
            }
            // Sorting first makes each outer pass start from the most populous swatch not yet
            // absorbed, so each cluster is headed by its largest member.
            Collections.sort(swatchList, POPULATION_COMPARATOR);
            for (int i = 0; i < swatchList.size(); i++) {
                Swatch a = swatchList.get(i);
                if (!a.processed) {
                    a.processed = true;

                    float abs_h_factor = 20;
                    float abs_sl_factor = 0.2f;
                    float l_factor = 0.3f;

                    for (int j = i + 1; j < swatchList.size(); j++) {
                        Swatch b = swatchList.get(j);
                        if (!b.processed) {
                            float dist_h = Math.abs(a.hue - b.hue);
                            float dist_s = Math.abs(a.saturation - b.saturation);
                            float dist_l = Math.abs(a.lightness - b.lightness);

                            // Hue distance is a plain absolute difference in degrees without
                            // wrap-around, so hues 355 and 5 differ by 350 and are not merged;
                            // saturation must also be within 0.2 and lightness within 0.3.
                            if (dist_h < abs_h_factor && dist_s < abs_sl_factor && dist_l < l_factor) {
                                b.processed = true;
                                // An absorbed swatch adds its pixels to the head and is skipped
                                // from then on; the merged list keeps the pre-merge order and is
                                // not re-sorted by the new totals.
                                a.population += b.population;
                            }
                        }
                    }
                    swatchList_merge.add(a);
                }
            }
            // Never empty here: the first sorted swatch is still unprocessed when it is reached,
            // so it always becomes a head.
            if(swatchList_merge.size() > 0) {
                Swatch dominant_color = swatchList_merge.get(0);
                // For a light head, the first later cluster with more than half its population
                // wins. For example, a head of 100 skips a 40 (80 is not above 100) and takes a
                // following 60 (120 is). If no cluster qualifies, the head stays.
                if (dominant_color.isLight == 1) {
                    for (int i = 1; i < swatchList_merge.size(); i++) {
                        if (dominant_color.population < swatchList_merge.get(i).population * 2) {
                            dominant_color = swatchList_merge.get(i);
                            break;
                        }
                    }
                }
                color = dominant_color.rgb;
            }
            swatchList.clear();
            swatchList_merge.clear();
            return color;
        }
        return 0xFF000000;
    }

    public static int dominantColorOf(Bitmap bitmap) {
        int dominantColor = Color.BLACK;
        if (bitmap != null) {
            // clearFilters removes Palette's default filter, so only ColorFilter decides which
            // colours are ignored: near-white, near-black, and low-saturation hues from 10 to 37.
            Palette paletteColors = Palette.from(bitmap).clearFilters().addFilter(ColorFilter.INSTANCE).generate();
            Palette.Swatch swatch = paletteColors.getVibrantSwatch();
            // Takes the first swatch with colour, in the order vibrant, light vibrant, dark
            // vibrant, muted, light muted, dark muted. If all are grayscale or missing, swatch
            // keeps the vibrant swatch set above, which may be null or gray.
            if (!isGrayscale(paletteColors.getVibrantSwatch())) {
                swatch = paletteColors.getVibrantSwatch();
            } else if (!isGrayscale(paletteColors.getLightVibrantSwatch())) {
                swatch = paletteColors.getLightVibrantSwatch();
            } else if (!isGrayscale(paletteColors.getDarkVibrantSwatch())) {
                swatch = paletteColors.getDarkVibrantSwatch();
            }else
                if (!isGrayscale(paletteColors.getMutedSwatch())) {
                    swatch = paletteColors.getMutedSwatch();
                } else if (!isGrayscale(paletteColors.getLightMutedSwatch())) {
                    swatch = paletteColors.getLightMutedSwatch();
                }else if (!isGrayscale(paletteColors.getDarkMutedSwatch())) {
                    swatch = paletteColors.getDarkMutedSwatch();
                }
            // With no swatch, falls back to the palette's dominant colour, or black if the palette
            // has none.
            if (swatch != null) {
                dominantColor = swatch.getRgb();
            }else {
                dominantColor = tuneColor(paletteColors.getDominantColor(Color.BLACK));
            }

        }
        return tuneColor(dominantColor);
    }


    /**
     * A missing swatch counts as grayscale, so the chain above moves on to the next one; otherwise
     * a saturation below 0.05 counts as grayscale.
     */
    private static boolean isGrayscale(Palette.Swatch swatch) {
        if (swatch != null) {
            int color = swatch.getRgb();
            float[] hsl = new float[3];
            ColorUtils.colorToHSL(color, hsl);
            return hsl[1] < 0.05f;
        }
        return true;
    }

    /**
     * Adjusts the colour in HSL. For example, (120, 0.2, 0.95) becomes (120, 0.4, 0.92): a hue of
     * 120 with lightness above 0.92 is capped at 0.92, and a saturation between 0.1 and 0.35 is
     * raised to 0.4 when lightness exceeds 0.05.
     */
    private static int tuneColor(int color) {
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(color, hsl);
        // 色相在50到180之间的过亮颜色，亮度限制为0.92
        if (hsl[2] > 0.92f && hsl[0] >= 50 && hsl[0] <= 180) {
            hsl[2] = 0.92f;
        }
        if (hsl[1] < 0.35 && hsl[1] > 0.1 && hsl[2] > 0.05) {
            hsl[1] = 0.4f;
        }
        return ColorUtils.HSLToColor(hsl);
    }
}
