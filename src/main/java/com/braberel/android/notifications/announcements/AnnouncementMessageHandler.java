/*
 * Builds the title and body text of an announcement for a cluster of media items and the friends
 * found for it. The public entry point first tallies the items into a ClusterMediaScene by faces,
 * orientation, edits, shape, flash and time of day, then switches on the scene id chosen from that
 * tally to one per-scene builder. Each builder turns the friend list into a name string and fills
 * Android string or plural resources with the same four arguments: the possessive time-of-day
 * phrase, the plain phrase, a count and the names. Several builders pick among wording variants
 * with a fresh Random, so equal input can give different text.
 */
package com.braberel.android.notifications.announcements;

import android.content.res.Resources;

import com.braberel.android.R;
import com.braberel.android.database.account.ClusterFriend;
import com.braberel.android.database.account.Metadata;
import com.braberel.android.util.DateUtil;
import com.braberel.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Each instance is tied to one cluster date and one Resources object; the time-of-day phrases are
 * fixed in the constructor, so a new date needs a new handler.
 */
public class AnnouncementMessageHandler {

    /**
     * Name strings longer than this many characters are replaced by a count, but only when more
     * than one friend is named.
     */
    public static final int MAX_NAME_STRING_LENGTH = 50;
    /**
     * Cluster date passed to DateUtil, both for the phrases and for the night check in
     * getMediaSceneForMetadata.
     */
    private long date;
    /**
     * Plain and possessive forms of the time-of-day phrase; every message passes the possessive
     * one first and the plain one second as format arguments.
     */
    private String clusterDayPeriod, clusterDayPeriodPosessive;
    private Resources resources;

    public AnnouncementMessageHandler(long date, Resources resources) {
        this.date = date;
        this.resources = resources;

        // The boolean selects the possessive form: false gives the plain phrase, true the
        // possessive one used first in each message.
        clusterDayPeriod = DateUtil.getRelativeTimeOfDay(date, false, resources);
        clusterDayPeriodPosessive = DateUtil.getRelativeTimeOfDay(date, true, resources);
    }

    /**
     * Get the announcement message for a given set media and a set
     * of added friends/suggestions
     */
    public AnnouncementMessage getMessageForMetadataAndFriends(List<Metadata> metaDataSet, List<ClusterFriend> suggestion) {
        // The scene is rebuilt from the metadata on each call; nothing is cached between calls.
        ClusterMediaScene scene = getMediaSceneForMetadata(metaDataSet);
        // The id returned here decides which builder runs; any id not listed below falls through
        // to the general message.
        int sceneId = scene.getRandomBestSceneId();

        // Builders that take an int get the metadata count, while those that take the scene read
        // scene.getSize(), which is the same count passed to the ClusterMediaScene constructor.
        int size = metaDataSet.size();

        AnnouncementMessage message;

        // Scene ids are the ones assigned in getMediaSceneForMetadata
        switch (sceneId) {
            case ClusterMediaScene.MEDIA_SCENE_SELFIE_NOBODY:
                message = getMessageForSelfieWithNobody(size, suggestion);
                break;
            case ClusterMediaScene.MEDIA_SCENE_SELFIE_ONE_PERSON:
                message = getMessageForSelfieWithOnePerson(size, suggestion);
                break;
            case ClusterMediaScene.MEDIA_SCENE_SELFIE_TWO_PEOPLE:
                message = getMessageForSelfieWithTwoPeople(scene, suggestion);
                break;
            case ClusterMediaScene.MEDIA_SCENE_SELFIE_GROUP:
                message = getMessageForSelfieWithGroup(scene, suggestion);
                break;
            case ClusterMediaScene.MEDIA_SCENE_ONE_PERSON:
                message = getMessageForOnePerson(size, suggestion);
                break;
            case ClusterMediaScene.MEDIA_SCENE_TWO_PEOPLE:
                message = getMessageForTwoPeople(size, suggestion);
                break;
            case ClusterMediaScene.MEDIA_SCENE_GROUP:
                message = getMessageForGroup(scene, suggestion);
                break;
            case ClusterMediaScene.MEDIA_SCENE_EDIT:
                message = getMessageForEdit(size, suggestion);
                break;
            case ClusterMediaScene.MEDIA_SCENE_PANORAMA:
                message = getMessageForPanorama(scene, suggestion);
                break;
            case ClusterMediaScene.MEDIA_SCENE_FLASH:
                message = getMessageForFlash(size, suggestion);
                break;
            case ClusterMediaScene.MEDIA_SCENE_NIGHT:
                message = getMessageForNight(size, suggestion);
                break;
            default:
                message = getMessageForGeneral(size, suggestion);
                break;
        }

        return message;
    }

    /*
     * This will take the list of added friends and return a string
     * containing their first names to be placed into an element
     */
    private String getNameStringForFriendList(List<ClusterFriend> addedFriends) {
        //Remove the not-added friends
        List<ClusterFriend> cleanedList = new ArrayList<ClusterFriend>();
        // Only friends that are both attached and suggested are named; the others still count in
        // the addedFriends.size() checks made by the builders.
        for (ClusterFriend f : addedFriends) {
            if (f.isAttached() && f.isSuggested()) {
                cleanedList.add(f);
            }
        }

        // An empty cleaned list is still passed on, so the result for no named friends depends on
        // StringUtil.
        String nameString = StringUtil.getFirstNameStringFromFriendList(cleanedList);

        //If the number of names is too long we should shorten it
        if (nameString.length() > MAX_NAME_STRING_LENGTH && cleanedList.size() > 1){
            nameString = cleanedList.size() + " friends";
        }

        return nameString;
    }

    public AnnouncementMessage getMessageForSelfieWithNobody(int size, List<ClusterFriend> addedFriends) {
        String nameString = getNameStringForFriendList(addedFriends);

        // The count chooses the plural form of the title, and the same count is passed again as
        // the third format argument of the message.
        String title = resources.getQuantityString(R.plurals.announcement_selfie_nobody_title, size);
        String message = resources.getQuantityString(R.plurals.announcement_selfie_nobody_message, size, clusterDayPeriodPosessive,
                clusterDayPeriod, size, nameString);

        return new AnnouncementMessage(title, message);
    }

    public AnnouncementMessage getMessageForSelfieWithOnePerson(int size, List<ClusterFriend> addedFriends) {
        String nameString = getNameStringForFriendList(addedFriends);

        String title = resources.getQuantityString(R.plurals.announcement_selfie_one_person_title, size);
        String message = resources.getQuantityString(R.plurals.announcement_selfie_one_person_message, size, clusterDayPeriodPosessive,
                clusterDayPeriod, size, nameString);

        return new AnnouncementMessage(title, message);
    }

    public AnnouncementMessage getMessageForSelfieWithTwoPeople(ClusterMediaScene scene, List<ClusterFriend> addedFriends) {
        String nameString = getNameStringForFriendList(addedFriends);

        int size = scene.getSize();

        String title, message;

        ClusterMediaScene.WeightObj id = scene.getId(ClusterMediaScene.MEDIA_SCENE_SELFIE_TWO_PEOPLE);

        // This variant needs the WeightObj for this id to report 1, more than two items and
        // exactly one friend in the unfiltered list; with 5 items it reports 4, that is size minus
        // one.
        if (id.getNumber() == 1 && size>2 && addedFriends.size() == 1) {
            title = resources.getString(R.string.announcement_selfie_two_people_one_match_title);
            message = resources.getString(R.string.announcement_selfie_two_people_one_match_message, clusterDayPeriodPosessive,
                    clusterDayPeriod, size-1, nameString);
        } else if (addedFriends.size() == 1) {
            // With one friend the wording is chosen at random: a single item gives two choices,
            // any larger count gives only choice 0.
            Random rand = new Random();
            // Example: size 1 makes nextInt(2), so the single-item extra wording appears about
            // half the time; size 3 makes nextInt(1), which always returns 0.
            int numChoices = size == 1 ? 2 : 1;
            int choice = rand.nextInt(numChoices);



            switch (choice) {
                case 0:
                    title = resources.getQuantityString(R.plurals.announcement_selfie_two_people_one_suggestion_title,
                            size);
                    message = resources.getQuantityString(R.plurals.announcement_selfie_two_people_one_suggestion_message,
                            size, clusterDayPeriodPosessive, clusterDayPeriod, size, nameString);

                    break;
                default:
                    // Plain string rather than plural, because this branch is only reached when
                    // the cluster holds one item.
                    title = resources.getString(R.string.announcement_selfie_two_people_one_suggestion_extra_single_title);
                    message = resources.getString(R.string.announcement_selfie_two_people_one_suggestion_extra_single_message,
                            clusterDayPeriodPosessive, clusterDayPeriod, size, nameString);

                    break;
            }

        }  else {
            // Reached when the friend list does not hold exactly one entry, including when it is
            // empty.
            title = resources.getQuantityString(R.plurals.announcement_selfie_two_people_title,
                    size);
            message = resources.getQuantityString(R.plurals.announcement_selfie_two_people_message,
                    size, clusterDayPeriodPosessive, clusterDayPeriod, size, nameString);
        }

        return new AnnouncementMessage(title, message);
    }

    public AnnouncementMessage getMessageForSelfieWithGroup(ClusterMediaScene scene, List<ClusterFriend> addedFriends) {
        String nameString = getNameStringForFriendList(addedFriends);

        int size = scene.getSize();

        String title, message;

        ClusterMediaScene.WeightObj id = scene.getId(ClusterMediaScene.MEDIA_SCENE_SELFIE_GROUP);

        // Unlike the two-people selfie case, this variant does not look at the friend count; it
        // needs only a reported number of 1 and more than two items.
        if (id.getNumber() == 1 && size > 2) {
            title = resources.getString(R.string.announcement_selfie_group_one_match_title);
            // The count shown is size minus one, so 4 items give 3.
            message = resources.getString(R.string.announcement_selfie_group_one_match_message, clusterDayPeriodPosessive,
                    clusterDayPeriod, size-1, nameString);
        } else {
            title = resources.getQuantityString(R.plurals.announcement_selfie_group_title,
                    size);
            message = resources.getQuantityString(R.plurals.announcement_selfie_group_message,
                    size, clusterDayPeriodPosessive, clusterDayPeriod, size, nameString);


        }

        return new AnnouncementMessage(title, message);
    }

    public AnnouncementMessage getMessageForOnePerson(int size, List<ClusterFriend> addedFriends) {
        String nameString = getNameStringForFriendList(addedFriends);

        String title = resources.getQuantityString(R.plurals.announcement_one_person_title, size);
        String message = resources.getQuantityString(R.plurals.announcement_one_person_message, size, clusterDayPeriodPosessive,
                clusterDayPeriod, size, nameString);

        return new AnnouncementMessage(title, message);
    }

    public AnnouncementMessage getMessageForTwoPeople(int size, List<ClusterFriend> addedFriends) {
        String nameString = getNameStringForFriendList(addedFriends);

        String title, message;

        int numChoices = size == 1 ? 1 : 2;
        Random rand = new Random();
        int choice = rand.nextInt(numChoices);

        // Exactly two friends in the unfiltered list and more than one item select the fixed
        // two-suggestions wording; every other case uses the plural resources below.
        if (size > 1 && addedFriends.size() == 2) {
            title = resources.getString(R.string.announcement_two_people_plural_two_suggestions_title);
            message = resources.getString(R.string.announcement_two_people_plural_two_suggestions_message, clusterDayPeriodPosessive,
                    clusterDayPeriod, size, nameString);

        } else if (size ==1 ) {
            // A single item always lands here, whatever the friend count, because the first
            // condition needs more than one item.
            title = resources.getQuantityString(R.plurals.announcement_two_people_title, size);
            message = resources.getQuantityString(R.plurals.announcement_two_people_message, size, clusterDayPeriodPosessive,
                    clusterDayPeriod, size, nameString);
        } else {
            title = resources.getQuantityString(R.plurals.announcement_two_people_title, size);
            message = resources.getQuantityString(R.plurals.announcement_two_people_message, size, clusterDayPeriodPosessive,
                    clusterDayPeriod, size, nameString);
        }

        return new AnnouncementMessage(title, message);
    }

    public AnnouncementMessage getMessageForGroup(ClusterMediaScene scene, List<ClusterFriend> addedFriends) {
        String nameString = getNameStringForFriendList(addedFriends);


        int size = scene.getSize();
        String title, message;

        ClusterMediaScene.WeightObj id = scene.getId(ClusterMediaScene.MEDIA_SCENE_GROUP);

        // Checked before the friend count, so a matching scene with more than two items takes this
        // wording even when over two friends are listed.
        if (id.getNumber() == 1 && size > 2) {
            title = resources.getString(R.string.announcement_group_one_match_title);
            message = resources.getString(R.string.announcement_group_one_match_message, clusterDayPeriodPosessive,
                    clusterDayPeriod, size-1, nameString);
        } else if (addedFriends.size() > 2 && size > 1) {
            title = resources.getString(R.string.announcement_group_plural_more_than_two_suggestions_title);
            message = resources.getString(R.string.announcement_group_plural_more_than_two_suggestions_message, clusterDayPeriodPosessive,
                    clusterDayPeriod, size, nameString);
        }else {
            // Fallback for one item, or for two or fewer friends without the one-match case.
            title = resources.getQuantityString(R.plurals.announcement_group_title, size);
            message = resources.getQuantityString(R.plurals.announcement_group_message, size,
                    clusterDayPeriodPosessive, clusterDayPeriod, size, nameString);
        }

        return new AnnouncementMessage(title, message);
    }

    public AnnouncementMessage getMessageForEdit(int size, List<ClusterFriend> addedFriends) {
        String nameString = getNameStringForFriendList(addedFriends);

        String title = resources.getQuantityString(R.plurals.announcement_edit_title, size);
        String message = resources.getQuantityString(R.plurals.announcement_edit_message, size, clusterDayPeriodPosessive,
                clusterDayPeriod, size, nameString);

        return new AnnouncementMessage(title, message);
    }

    public AnnouncementMessage getMessageForPanorama(ClusterMediaScene scene, List<ClusterFriend> addedFriends) {
        String nameString = getNameStringForFriendList(addedFriends);

        int size = scene.getSize();
        String title, message;

        ClusterMediaScene.WeightObj id = scene.getId(ClusterMediaScene.MEDIA_SCENE_PANORAMA);

        // Example: 10 items with a reported number of 1 give the one-match wording with a count of
        // 9; 2 items skip it even when the number is 1.
        if (id.getNumber() == 1 && size > 2) {
            title = resources.getString(R.string.announcement_panorama_one_match_title);
            message = resources.getString(R.string.announcement_panorama_one_match_message, clusterDayPeriodPosessive,
                    clusterDayPeriod, size-1, nameString);
        } else {
            title = resources.getQuantityString(R.plurals.announcement_panorama_title, size);
            message = resources.getQuantityString(R.plurals.announcement_panorama_message, size, clusterDayPeriodPosessive,
                    clusterDayPeriod, size, nameString);
        }

        return new AnnouncementMessage(title, message);
    }

    public AnnouncementMessage getMessageForFlash(int size, List<ClusterFriend> addedFriends) {
        String nameString = getNameStringForFriendList(addedFriends);

        String title = resources.getQuantityString(R.plurals.announcement_flash_title, size);
        String message = resources.getQuantityString(R.plurals.announcement_flash_message, size, clusterDayPeriodPosessive,
                clusterDayPeriod, size, nameString);

        return new AnnouncementMessage(title, message);
    }

    public AnnouncementMessage getMessageForNight(int size, List<ClusterFriend> addedFriends) {
        String nameString = getNameStringForFriendList(addedFriends);

        String title;

        String message;

        // Three wordings are possible for several items, one for a single item.
        int numChoices = 3;
        // With one item nextInt(1) always returns 0, so only the plural default below is used and
        // the plural-only extras are skipped.
        if (size == 1){
            numChoices = 1;
        }
        Random rand = new Random();
        int choice = rand.nextInt(numChoices);

        // Choice 0 goes to the default branch; 1 and 2 pick the fixed extra strings, which pass
        // the count as a format argument only.
        switch (choice) {
            case 1:
                title = resources.getString(R.string.announcement_night_plural_extra_1_title);
                message = resources.getString(R.string.announcement_night_plural_extra_1_message, clusterDayPeriodPosessive,
                        clusterDayPeriod, size, nameString);
                break;
            case 2:
                title = resources.getString(R.string.announcement_night_plural_extra_2_title);
                message = resources.getString(R.string.announcement_night_plural_extra_2_message, clusterDayPeriodPosessive,
                        clusterDayPeriod, size, nameString);

                break;
            default:
                title = resources.getQuantityString(R.plurals.announcement_night_title, size);
                message = resources.getQuantityString(R.plurals.announcement_night_message, size, clusterDayPeriodPosessive,
                        clusterDayPeriod, size, nameString);
                break;
        }

        return new AnnouncementMessage(title, message);
    }

    public AnnouncementMessage getMessageForGeneral(int size, List<ClusterFriend> addedFriends) {
        String nameString = getNameStringForFriendList(addedFriends);

        String title;

        String message;

        // More than 15 items always use the many-photos wording with no random pick; 15 or fewer
        // go to the random choice below.
        if (size > 15) {
            title = resources.getString(R.string.announcement_general_many_photos_title);
            message = resources.getString(R.string.announcement_general_many_photos_message, clusterDayPeriodPosessive,
                    clusterDayPeriod, size, nameString);
        } else {
            // Choices 3 to 5 are plain strings written for several items, so a single item limits
            // the draw to 0, 1 and 2, which are all plural resources.
            int numChoices = 6;
            // Example: size 1 gives nextInt(3), choosing among the default and the two plural
            // extras; size 8 gives nextInt(6), so each of the six wordings is drawn with about
            // equal odds.
            if (size == 1) {
                numChoices = 3;
            }
            Random rand = new Random();
            int choice = rand.nextInt(numChoices);
            switch (choice) {
                case 1:
                    title = resources.getQuantityString(R.plurals.announcement_general_extra_1_title, size);
                    message = resources.getQuantityString(R.plurals.announcement_general_extra_1_message, size, clusterDayPeriodPosessive,
                            clusterDayPeriod, size, nameString);
                    break;
                case 2:
                    title = resources.getQuantityString(R.plurals.announcement_general_extra_2_title, size);
                    message = resources.getQuantityString(R.plurals.announcement_general_extra_2_message, size, clusterDayPeriodPosessive,
                            clusterDayPeriod, size, nameString);
                    break;
                case 3:
                    title = resources.getString(R.string.announcement_general_plural_extra_1_title);
                    message = resources.getString(R.string.announcement_general_plural_extra_1_message, clusterDayPeriodPosessive,
                            clusterDayPeriod, size, nameString);
                    break;
                case 4:
                    // The count is passed as a format argument to the title here, unlike the other
                    // plain titles, which take none.
                    title = resources.getString(R.string.announcement_general_plural_extra_2_title, size);
                    message = resources.getString(R.string.announcement_general_plural_extra_2_message,
                            clusterDayPeriodPosessive, clusterDayPeriod, size, nameString);
                    break;
                case 5:
                    title = resources.getString(R.string.announcement_general_plural_extra_3_title);
                    message = resources.getString(R.string.announcement_general_plural_extra_3_message,
                            clusterDayPeriodPosessive, clusterDayPeriod, size, nameString);
                    break;
                default:
                    title = resources.getQuantityString(R.plurals.announcement_general_title, size);
                    message = resources.getQuantityString(R.plurals.announcement_general_message, size, clusterDayPeriodPosessive,
                            clusterDayPeriod, size, nameString);
                    break;
            }
        }

        return new AnnouncementMessage(title, message);
    }

    private ClusterMediaScene getMediaSceneForMetadata(List<Metadata> metaDataSet) {
        // The scene is sized by the item count before any ids are added, and getSize later returns
        // that count to the builders.
        ClusterMediaScene scene = new ClusterMediaScene(metaDataSet.size());
        // Each item may add several ids: at most one face-based id, plus edit, panorama, flash and
        // night ids independently.
        for (Metadata m : metaDataSet) {
            // Orientation 2 is counted as a selfie; faces then split selfies into nobody, one, two
            // and three or more.
            if (m.getOrientation() == 2) { //Selfie
                // A face count of zero or below counts as nobody, so negative counts are treated
                // like zero.
                if (m.getFaceCount() <= 0) { //Selfie with zero people
                    scene.addToId(ClusterMediaScene.MEDIA_SCENE_SELFIE_NOBODY);
                } else if (m.getFaceCount()==1) { //Selfie with one people
                    scene.addToId(ClusterMediaScene.MEDIA_SCENE_SELFIE_ONE_PERSON);
                } else if (m.getFaceCount() == 2) { //selfie with two people
                    scene.addToId(ClusterMediaScene.MEDIA_SCENE_SELFIE_TWO_PEOPLE);
                } else { //selfie with a group of people
                    scene.addToId(ClusterMediaScene.MEDIA_SCENE_SELFIE_GROUP);
                }
            } else { //Regular old photos
                // Non-selfie items with no faces add no face-based id at all.
                if (m.getFaceCount() > 0) { //There are faces in the photo
                    if (m.getFaceCount() == 1) { //Only one person
                        scene.addToId(ClusterMediaScene.MEDIA_SCENE_ONE_PERSON);
                    } else if (m.getFaceCount() == 2) { //only two people
                        scene.addToId(ClusterMediaScene.MEDIA_SCENE_TWO_PEOPLE);
                    } else { //Group
                        scene.addToId(ClusterMediaScene.MEDIA_SCENE_GROUP);
                    }
                }
            }

            //Edit?
            if (m.getModifiedDate() > m.getAddedDate()) {
                scene.addToId(ClusterMediaScene.MEDIA_SCENE_EDIT);
            }

            //Panorama?
            if (m.getWidth() > 2 * m.getHeight()) {
                scene.addToId(ClusterMediaScene.MEDIA_SCENE_PANORAMA);
            }

            //Flash?
            if (m.hasFlash()) {
                scene.addToId(ClusterMediaScene.MEDIA_SCENE_FLASH);
            }

            //Night or early morning?
            DateUtil.TimeOfDay timeOfDay = DateUtil.TimeOfDay.getTimeOfDay(this.date);
            if (timeOfDay.equals(DateUtil.TimeOfDay.NIGHT) || timeOfDay.equals(DateUtil.TimeOfDay.EARLY_MORNING)) {
                scene.addToId(ClusterMediaScene.MEDIA_SCENE_NIGHT);
            }
        }

        return scene;
    }

    /**
     * Pair of finished strings returned by each builder; the constructor is package-private and
     * there are no setters.
     */
    public static class AnnouncementMessage {
        private String title, message;

        AnnouncementMessage(String title, String message) {
            this.title = title;
            this.message = message;
        }

        /**
         * Returns the resolved title text, already formatted from resources.
         */
        public String getTitle() {
            return title;
        }

        /**
         * Returns the resolved body text with the time-of-day phrases, count and names filled in.
         */
        public String getMessage() {
            return message;
        }
    }


}
