/*
 * Maps a requested height and width onto one of a fixed ladder of image sizes, each tagged with a
 * short string id. The private enum holds that ladder; each constant links to its neighbours
 * through `getNextSize` and `getPreviousSize`, and the smallest and largest ends return null from
 * the base methods. One constructor climbs the ladder to find the first size that fits the
 * requested dimensions. The other looks up a size by its string id. Comparisons between instances
 * use area, height times width, and ignore the chosen size.
 */
package com.braberel.android.image_loading;

/**
 * Stores the size of an image used for loading and displaying images.  This also contains a
 * note which letter is associated with this size.  Depending on the height and width, a closest
 * size will be chosen by viewing the acceptable sizes.
 */
public class ImageSize {

    private enum SizeId {

        /**
         * The ladder runs from here upward through the `getNextSize` links; each constant's
         * constructor stores its first number as the height and its second as the width.
         */
        _32x32("0", 32, 32) {

            @Override
            public SizeId getNextSize() {
                return _107x80;
            }
        },
        _107x80("1", 107, 80) {

            @Override
            public SizeId getNextSize() {
                return _191x145;
            }

            @Override
            public SizeId getPreviousSize() {
                return _32x32;
            }

        },
        _191x145("2", 191, 145) {

            @Override
            public SizeId getNextSize() {
                return _335x251;
            }

            @Override
            public SizeId getPreviousSize() {
                return _107x80;
            }

        },
        _335x251("3", 335, 251) {

            @Override
            public SizeId getNextSize() {
                return _515x386;
            }

            @Override
            public SizeId getPreviousSize() {
                return _191x145;
            }

        },
        _515x386("4", 515, 386) {

            @Override
            public SizeId getNextSize() {
                return _800x600;
            }

            @Override
            public SizeId getPreviousSize() {
                return _335x251;
            }

        },
        _800x600("5", 800, 600) {

            @Override
            public SizeId getNextSize() {
                return _1024x786;
            }

            @Override
            public SizeId getPreviousSize() {
                return _515x386;
            }

        },
        _1024x786("6", 1024, 786) {

            @Override
            public SizeId getNextSize() {
                return _1280x800;
            }

            @Override
            public SizeId getPreviousSize() {
                return _800x600;
            }

        },
        _1280x800("7", 1280, 800) {

            @Override
            public SizeId getNextSize() {
                return _1680x1050;
            }

            @Override
            public SizeId getPreviousSize() {
                return _1024x786;
            }

        },
        _1680x1050("9", 1680, 1050) {

            @Override
            public SizeId getNextSize() {
                return _1920x1080;
            }

            @Override
            public SizeId getPreviousSize() {
                return _1280x800;
            }

        },
        _1920x1080("a", 1920, 1080) {

            @Override
            public SizeId getNextSize() {
                return _2240x1680;
            }

            @Override
            public SizeId getPreviousSize() {
                return _1680x1050;
            }

        },
        _2240x1680("b", 2240, 1680) {

            @Override
            public SizeId getNextSize() {
                return _2560x1920;
            }

            @Override
            public SizeId getPreviousSize() {
                return _1920x1080;
            }

        },
        _2560x1920("c", 2560, 1920) {

            @Override
            public SizeId getNextSize() {
                return _3072x2304;
            }

            @Override
            public SizeId getPreviousSize() {
                return _2240x1680;
            }

        },
        _3072x2304("d", 3072, 2304) {

            @Override
            public SizeId getNextSize() {
                return _3264x2448;
            }

            @Override
            public SizeId getPreviousSize() {
                return _2560x1920;
            }

        },
        _3264x2448("e", 3264, 2448) {

            @Override
            public SizeId getNextSize() {
                return _4064x2704;
            }

            @Override
            public SizeId getPreviousSize() {
                return _3072x2304;
            }

        },
        _4064x2704("f", 4064, 2704) {

            @Override
            public SizeId getNextSize() {
                return _4000x4000;
            }

            @Override
            public SizeId getPreviousSize() {
                return _3264x2448;
            }

        },
        /**
         * The last step has no next size, so the base `getNextSize` returns null here, which is
         * what ends the climb in `calculateClosestSize`.
         */
        _4000x4000("z", 4000, 4000) {

            @Override
            public SizeId getPreviousSize() {
                return _4064x2704;
            }

        };

        private final String mSizeId;
        private final int mHeight;
        private final int mWidth;


        SizeId(String mSizeId, int height, int width) {
            this.mSizeId = mSizeId;
            mHeight = height;
            mWidth = width;
        }


        public String getSizeId() {
            return mSizeId;
        }

        public int getHeight() {
            return mHeight;
        }

        public int getWidth() {
            return mWidth;
        }

        /**
         * Null means no larger size; only the top constant relies on this default.
         */
        public SizeId getNextSize() {
            return null;
        }

        /**
         * Null means no smaller size; only `_32x32` relies on this default.
         */
        public SizeId getPreviousSize() {
            return null;
        }

        public static SizeId getMaxSizeId() {
            return _4000x4000;
        }

        public static SizeId getMinSizeId() {
            return _32x32;
        }
    }

    /**
     * Used as the chosen size whenever no constructor sets a different one.
     */
    private static final SizeId DEFAULT_SIZE_ID = SizeId._1920x1080;

    private final int mHeight;
    private final int mWidth;
    /**
     * The initializer runs before either constructor body, so a string id that matches no constant
     * keeps this default even though the height and width are set to the maximum size.
     */
    private SizeId mSizeId = DEFAULT_SIZE_ID;
    /**
     * Only `toString` reads this flag; it is set only when the size came from the height-and-width
     * constructor.
     */
    private boolean mCalculatedClosestSizeId =
            false;   // true if the size was not an actual size, but intead a closest match

    /**
     * Constructs an image size for the supplied height and width.  This will find the closest size
     * that will accommodate the given width and height.
     *
     * @param height the desired display height.
     * @param width  the desired display width.
     */
    public ImageSize(int height, int width) {
        mHeight = height;
        mWidth = width;
        // The requested height and width are kept exactly as given; only the chosen size id is
        // rounded up to a ladder step.
        calculateClosestSize();
    }

    /**
     * Constructs this from a sizeId.  Unknown ids fall back to the maximum dimensions.
     */
    public ImageSize(String sizeId) {
        // Compares the given id with each constant's id using `equals`, so matching is exact and
        // case-sensitive; a null id matches nothing and falls through to the maximum size.
        for (SizeId size : SizeId.values()) {
            if (size.getSizeId().equals(sizeId)) {
                mWidth = size.getWidth();
                mHeight = size.getHeight();
                mSizeId = size;
                return;
            }
        }
        // For an unknown id, the height and width come from the largest size, while `mSizeId`
        // keeps its default value.
        SizeId size = SizeId.getMaxSizeId();
        mWidth = size.getWidth();
        mHeight = size.getHeight();
    }

    public String getSizeId() {
        return mSizeId.getSizeId();
    }

    /**
     * Returns the id of the next larger step after the chosen size.
     */
    public String getNextSizeId() {
        return mSizeId.getNextSize().getSizeId();
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * Finds the closest size that this image can fit into.
     */
    private void calculateClosestSize() {

        // Starts at the smallest step and climbs, so the result is the first size whose height and
        // width are both at least the requested ones; for example, 150 by 100 fails at `_32x32`
        // and `_107x80` (150 exceeds 107), then fits `_191x145`.
        SizeId sizeId = SizeId._32x32;
        boolean bestSizeFound = false;

        do {
            if ((mHeight <= sizeId.getHeight()) && (mWidth <= sizeId.getWidth())) {
                bestSizeFound = true;
            } else {
                // Requests larger than every step stop at the top of the ladder instead of looping
                // forever.
                if (sizeId.getNextSize() == null) {
                    bestSizeFound = true;
                } else {
                    sizeId = sizeId.getNextSize();
                }
            }

        } while (!bestSizeFound);

        mSizeId = sizeId;
        mCalculatedClosestSizeId = true;

    }

    /**
     * Compares areas, so a tall, narrow size can count as greater than a shorter, wider one; null
     * always gives false.
     */
    public boolean isGreaterThan(ImageSize imageSize) {
        boolean isGreaterThan = false;
        if (imageSize != null) {
            long thisSize = mHeight * mWidth;
            long otherSize = imageSize.mHeight * imageSize.mWidth;
            if (thisSize > otherSize) {
                isGreaterThan = true;
            }
        }
        return isGreaterThan;
    }

    /**
     * Equal areas count as equal, so 100 by 200 matches 200 by 100; a null argument gives false.
     */
    public boolean isEqual(ImageSize imageSize) {
        boolean equals = false;
        if (imageSize != null) {
            long thisSize = mHeight * mWidth;
            long otherSize = imageSize.mHeight * imageSize.mWidth;
            if (thisSize == otherSize) {
                equals = true;
            }
        }
        return equals;
    }

    @Override
    public String toString() {
        return "ImageSize{"
                + "mHeight=" + mHeight
                + ", mWidth=" + mWidth
                + ", mSizeId='" + mSizeId + '\''
                + ", mCalculatedClosestSizeId=" + mCalculatedClosestSizeId
                + '}';
    }
}
