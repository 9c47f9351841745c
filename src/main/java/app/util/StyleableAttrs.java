package app.util;

public final class StyleableAttrs {

   // Attribute resource ids of a styleable declaration
   public static final int[] styleableIds = {16842948, 16842987, 16842993, 2130968857, 2130968858, 2130968859,
         2130968860, 2130968861, 2130968954, 2130969149, 2130969182, 2130969193};

}
