/*
 * Lists the power-ups a player can spend, each with display text, an icon resource and flags for
 * premium cost and round restriction, and maps a stored integer back to its type.
 */
package com.fendevik.pokerthis.models;

import com.fendevik.pokerthis.R;

public class PTHint {

    public enum PTHintType {

        /**
         * NONE carries null title and description and 0 for its image resource, so any code that
         * displays a hint has to handle those values.
         */
        NONE(false, false, null, null, 0, 0),
        EXTEND_TIME(false, false, "Extend Time", "Extends the timer by 15 seconds.", R.drawable.hv_extend_time_icon, 1),
        NEW_BOARD(false, false, "New Board", "Replaces all cards (chance for wilds and multipliers).", R.drawable.hv_new_board_icon, 2),
        REVEAL(false, false, "Reveal", "Reveals 3 high value hands.", R.drawable.hv_reveal_icon, 3),
        SWAP(true, false, "Swap", "Swap the location of two cards.", R.drawable.hv_swap_icon, 4),
        UPGRADE_MULTIPLIERS(true, false, "Upgrade Multipliers", "Upgrades all multipliers by 1x.", R.drawable.hv_upgrade_multipliers_icon, 5),
        REMOVE_SUITS(false, true, "Remove Suits", "Leaves cards matching two random suits.", R.drawable.hv_remove_suits_icon, 6),
        SPAWN_WILDS(false, true, "Spawn Wilds", "Replaces 5 normal cards with wild cards.", R.drawable.hv_spawn_wilds_icon, 7),
        SPAWN_MULTIPLIERS(false, true, "Spawn Multipliers", "Adds multipliers to 8 normal cards.", R.drawable.hv_spawn_multipliers_icon, 8);

        /**
         * Set only for SWAP and UPGRADE_MULTIPLIERS, the two hints marked for rounds 2 and 3.
         */
        public final boolean isRound23Only;
        public final boolean isPremium;
        public final String title;
        public final String description;
        public final int imageResId;
        /**
         * Matches the integer read by hintTypeFromInteger, so each type's index maps back to the
         * same type; NONE uses 0.
         */
        public final int index;

        /**
         * The three premium hints cost 2 credits; every other type, NONE included, costs 1.
         */
        public int credits() {
            return(isPremium ? 2 : 1);
        }

        PTHintType(boolean isRound23Only, boolean isPremium, String title_aux, String description_aux, int imageResId_aux, int index_aux) {
            this.isRound23Only = isRound23Only;
            this.isPremium = isPremium;
            this.title = title_aux;
            this.description = description_aux;
            this.imageResId = imageResId_aux;
            this.index = index_aux;
        }

    }

    /**
     * Any integer outside 1 to 8 returns NONE.
     */
    public static PTHintType hintTypeFromInteger(int hint) {
        return(
            hint == 1 ? PTHintType.EXTEND_TIME :
            hint == 2 ? PTHintType.NEW_BOARD :
            hint == 3 ? PTHintType.REVEAL :
            hint == 4 ? PTHintType.SWAP :
            hint == 5 ? PTHintType.UPGRADE_MULTIPLIERS :
            hint == 6 ? PTHintType.REMOVE_SUITS :
            hint == 7 ? PTHintType.SPAWN_WILDS :
            hint == 8 ? PTHintType.SPAWN_MULTIPLIERS :
            PTHintType.NONE
        );
    }

}
