/*
 * Chooses one scene type for a cluster of media at random, weighted by how common each scene is in
 * the cluster. Callers count items per scene with addToId. getRandomBestSceneId then turns each
 * count into a weight, the scene's share of the cluster times its base weight, set to zero below
 * 1.0, and draws one scene in proportion. The first draw is cached in bestScene, so all counting
 * must happen before the first call, and later calls return the same id.
 */
package com.braberel.android.notifications.announcements;

import android.util.SparseArray;

import java.util.Random;

class ClusterMediaScene {

    /**
     * GENERAL is never registered in weightObjList, so addToId ignores it. A draw returns it only
     * as the default 0 when no scene ends with a positive weight.
     */
    public static final int MEDIA_SCENE_GENERAL               = 0x00;
    private static final float MEDIA_SCENE_GENERAL_WEIGHT      = 1.0f;
    public static final int MEDIA_SCENE_SELFIE_NOBODY         = 0x01;
    private static final float MEDIA_SCENE_SELFIE_NOBODY_WEIGHT = 1.0f;
    public static final int MEDIA_SCENE_SELFIE_ONE_PERSON     = 0x02;
    private static final float MEDIA_SCENE_SELFIE_ONE_PERSON_WEIGHT = 1.5f;
    public static final int MEDIA_SCENE_SELFIE_TWO_PEOPLE     = 0x03;
    private static final float MEDIA_SCENE_SELFIE_TWO_PEOPLE_WEIGHT = 3.0f;
    public static final int MEDIA_SCENE_SELFIE_GROUP          = 0x04;
    private static final float MEDIA_SCENE_SELFIE_GROUP_WEIGHT = 6.0f;
    public static final int MEDIA_SCENE_ONE_PERSON            = 0x05;
    private static final float MEDIA_SCENE_ONE_PERSON_WEIGHT  = 1.5f;
    public static final int MEDIA_SCENE_TWO_PEOPLE            = 0x06;
    private static final float MEDIA_SCENE_TWO_PEOPLE_WEIGHT   = 3.0f;
    public static final int MEDIA_SCENE_GROUP                 = 0x07;
    private static final float MEDIA_SCENE_GROUP_WEIGHT        = 6.0f;
    public static final int MEDIA_SCENE_EDIT                  = 0x08;
    private static final float MEDIA_SCENE_EDIT_WEIGHT         = 1.6f;
    public static final int MEDIA_SCENE_PANORAMA              = 0x09;
    private static final float MEDIA_SCENE_PANORAMA_WEIGHT     = 8.0f;
    public static final int MEDIA_SCENE_FLASH                 = 0x0a;
    private static final float MEDIA_SCENE_FLASH_WEIGHT        = 1.0f;
    public static final int MEDIA_SCENE_NIGHT                 = 0x0b;
    private static final float MEDIA_SCENE_NIGHT_WEIGHT        = 1.2f;

    /**
     * Number of items in the cluster, the denominator for every scene's share.
     */
    int size;
    SparseArray<WeightObj> weightObjList;
    /**
     * -1 until the first draw, then the id that every later draw returns.
     */
    int bestScene;

    ClusterMediaScene(int size) {
        this.size = size;
        weightObjList = new SparseArray<>();
        bestScene = -1;

        weightObjList.put(MEDIA_SCENE_SELFIE_NOBODY, new WeightObj(MEDIA_SCENE_SELFIE_NOBODY_WEIGHT,
                MEDIA_SCENE_SELFIE_NOBODY));
        weightObjList.put(MEDIA_SCENE_SELFIE_ONE_PERSON, new WeightObj(MEDIA_SCENE_SELFIE_ONE_PERSON_WEIGHT,
                MEDIA_SCENE_SELFIE_ONE_PERSON));
        weightObjList.put(MEDIA_SCENE_SELFIE_TWO_PEOPLE, new WeightObj(MEDIA_SCENE_SELFIE_TWO_PEOPLE_WEIGHT,
                MEDIA_SCENE_SELFIE_TWO_PEOPLE));
        weightObjList.put(MEDIA_SCENE_SELFIE_GROUP, new WeightObj(MEDIA_SCENE_SELFIE_GROUP_WEIGHT,
                MEDIA_SCENE_SELFIE_GROUP));
        weightObjList.put(MEDIA_SCENE_ONE_PERSON, new WeightObj(MEDIA_SCENE_ONE_PERSON_WEIGHT,
                MEDIA_SCENE_ONE_PERSON));
        weightObjList.put(MEDIA_SCENE_TWO_PEOPLE, new WeightObj(MEDIA_SCENE_TWO_PEOPLE_WEIGHT,
                MEDIA_SCENE_TWO_PEOPLE));
        weightObjList.put(MEDIA_SCENE_GROUP, new WeightObj(MEDIA_SCENE_GROUP_WEIGHT,
                MEDIA_SCENE_GROUP));
        weightObjList.put(MEDIA_SCENE_EDIT, new WeightObj(MEDIA_SCENE_EDIT_WEIGHT,
                MEDIA_SCENE_EDIT));
        weightObjList.put(MEDIA_SCENE_PANORAMA, new WeightObj(MEDIA_SCENE_PANORAMA_WEIGHT,
                MEDIA_SCENE_PANORAMA));
        weightObjList.put(MEDIA_SCENE_FLASH, new WeightObj(MEDIA_SCENE_FLASH_WEIGHT,
                MEDIA_SCENE_FLASH));
        weightObjList.put(MEDIA_SCENE_NIGHT, new WeightObj(MEDIA_SCENE_NIGHT_WEIGHT,
                MEDIA_SCENE_NIGHT));
    }

    /**
     * Ids without an entry, such as GENERAL or unknown values, are ignored.
     */
    void addToId(int id) {
        WeightObj weightObj = weightObjList.get(id);
        if(weightObj != null) {
            weightObj.addObject();
        }
    }

    WeightObj getId(int id) {
        return weightObjList.get(id);
    }

    int getSize() {
        return size;
    }

    int getRandomBestSceneId() {
        int returnId;

        if(bestScene < 0) {
            float total = getTotalWeight();
            Random rand = new Random();
            float currentDividedWeight = 0;
            float randFloat = rand.nextFloat();

            returnId = 0;
            // SparseArray keys iterate in ascending order, so scenes take consecutive slices of
            // [0, 1) by id. Example with size 5: three group items give 3/5 × 6.0 = 3.6, one
            // panorama gives 1/5 × 8.0 = 1.6, and one two-people item gives 0.6, which is zeroed.
            // The total is 5.2, so group (key 7) wins when randFloat < 3.6/5.2 ≈ 0.69; otherwise
            // panorama (key 9) wins at a running sum of 1.0.
            for (int i = 0; i < weightObjList.size(); i++) {
                int key = weightObjList.keyAt(i);

                // get the object by the key.
                WeightObj weightObj = weightObjList.get(key);

                if (weightObj != null) {
                    // Zero-weight scenes add nothing and are skipped. When total is 0, every scene
                    // is skipped here, so the division below never runs with a zero total.
                    if (weightObj.getWeight(size) <= 0) {
                        continue;
                    } else {
                        currentDividedWeight += weightObj.getWeight(size) / total;
                    }

                    if (currentDividedWeight > randFloat) {
                        returnId = weightObj.getId();
                        break;
                    }
                }
            }

            bestScene = returnId;
        } else {
            returnId = bestScene;
        }

        return returnId;
    }

    /**
     * Sums the same thresholded weights the draw uses, so the slices add up to 1.
     */
    private float getTotalWeight() {
        float total = 0;

        for (int i = 0; i < weightObjList.size(); i++) {
            int key = weightObjList.keyAt(i);

            // get the object by the key.
            WeightObj obj = weightObjList.get(key);
            if(obj != null) {
                total += obj.getWeight(size);
            }
        }

        return total;
    }

    public static class WeightObj {
        private int id;
        private int number;
        private float weight;

        public WeightObj(float weight, int id) {
            this.id = id;
            this.number = 0;
            this.weight = weight;
        }

        void addObject() {
            number++;
        }

        int getId() {
            return id;
        }

        int getNumber() {
            return number;
        }

        /**
         * The parameter receives the cluster size, not a weight total. Example: 2 of 10 items at
         * base weight 6.0 give 0.2 × 6.0 = 1.2 and are kept; 1 of 10 at 6.0 gives 0.6 and becomes
         * 0.
         */
        float getWeight(float total) {
            float overallWeight = (float)this.number / total * this.weight;

            // also zeroes NaN, which occurs when total is 0
            if(!(overallWeight >= 1.0f)) {
                overallWeight = 0;
            }

            return overallWeight;
        }
    }
}
