/*
 * Holds the category and action strings sent as analytics events, with one nested class per stage
 * of working on an image. Each NAME is used as the event category; the other strings are actions,
 * prefixes or format templates.
 */
package com.galderio.blackout;

public class AnalyticsEvents {
    public static class Selection {
        public static final String NAME = "ImageSelection";
        public static final String LOADED = "ImageLoaded";
        public static final String SELECTED = "ImageSelected";
    }

    public static class Drawing {
        public static final String NAME = "ImageDrawing";
        /**
         * A String.format template that takes three integers, in the order color, width and
         * opacity.
         */
        public static final String PaintSettings = "Paint:color=[%d] width=[%d] opacity=[%d]";
    }

    public static class Editing {
        public static final String NAME = "ImageEditing";
        public static final String REDO = "Redo";
        public static final String UNDO = "Undo";
    }

    public static class Emoji {
        public static final String NAME = "Emoji";
        /**
         * A prefix meant to be followed by the chosen emoji's identifier.
         */
        public static final String SELECTED = "EmojiSelected:";
        /**
         * CanvasFragment fills this with the emoji name followed by its left, top, width and
         * height, for example "name=[em_a] left=[200] top=[50] width=[400] height=[400]".
         */
        public static final String METRICS = "name=[%s] left=[%d] top=[%d] width=[%d] height=[%d]";
    }

    public static class Finishing {
        public static final String NAME = "ImageFinishing";
        public static final String SAVED = "ImageSaved";
        public static final String SHARED = "ImageShared";
        /**
         * CanvasFragment appends the layer total, so two emojis over the base image give
         * "NumberOfLayers:3".
         */
        public static final String LAYERS_COUNT = "NumberOfLayers:";
    }
}
