/*
 * Represents a playing card that is parsed from, and written back to, short text such as "10H" or
 * "QS-2": a value token, a one-letter suit, and an optional multiplier after a dash. The three
 * nested enums map each token to a constant and back; their deserialize methods do the parsing and
 * toString builds the text. cardForRoundFromDeck draws a random card string out of a caller's deck
 * list and may attach a multiplier before parsing it. A card's points come only from its value;
 * multipliers are applied by the hand that holds the card.
 */
package com.fendevik.pokerthis.models;

import java.util.ArrayList;
import java.util.Random;

public class PTCard {

    /**
     * Percent chance, out of 100, that a card drawn after round 1 gets a multiplier; rolls of 0 to
     * 14 hit.
     */
    private static final int PT_MODIFIER_PROBABILITY = 15;

    private PTCardValue mValue;
    private PTCardSuit mSuit;
    private PTCardModifier mModifier;

    public enum PTCardValue {

        /**
         * The first number is the card's point value, from 1 for TWO up to 13 for ACE; WILD is 0,
         * which makes wilds sort ahead of every other card.
         */
        TWO(1, "2"),
        THREE(2, "3"),
        FOUR(3, "4"),
        FIVE(4, "5"),
        SIX(5, "6"),
        SEVEN(6, "7"),
        EIGHT(7, "8"),
        NINE(8, "9"),
        TEN(9, "10"),
        JACK(10, "J"),
        QUEEN(11, "Q"),
        KING(12, "K"),
        ACE(13, "A"),
        WILD(0, "W");

        public final int value;
        public final String strValue;

        PTCardValue(int points_aux, String str_aux) {
            this.value = points_aux;
            this.strValue = str_aux;
        }

        /**
         * Any text that matches no listed token, null included, falls through to WILD.
         */
        public static PTCardValue deserialize(String strValue_aux) {
            return
                TWO.strValue.equals(strValue_aux) ? TWO :
                THREE.strValue.equals(strValue_aux) ? THREE :
                FOUR.strValue.equals(strValue_aux) ? FOUR :
                FIVE.strValue.equals(strValue_aux) ? FIVE :
                SIX.strValue.equals(strValue_aux) ? SIX :
                SEVEN.strValue.equals(strValue_aux) ? SEVEN :
                EIGHT.strValue.equals(strValue_aux) ? EIGHT :
                NINE.strValue.equals(strValue_aux) ? NINE :
                TEN.strValue.equals(strValue_aux) ? TEN :
                JACK.strValue.equals(strValue_aux) ? JACK :
                QUEEN.strValue.equals(strValue_aux) ? QUEEN :
                KING.strValue.equals(strValue_aux) ? KING :
                ACE.strValue.equals(strValue_aux) ? ACE :
                WILD;
        }

    }

    public enum PTCardSuit {

        CLUB("C"),
        DIAMOND("D"),
        HEART("H"),
        SPADE("S"),
        WILD("W");

        public final String suit;

        PTCardSuit(String str_aux) {
            this.suit = str_aux;
        }

        /**
         * Unmatched text, null included, yields WILD.
         */
        public static PTCardSuit deserialize(String strSuit_aux) {
            return
                CLUB.suit.equals(strSuit_aux) ? CLUB :
                DIAMOND.suit.equals(strSuit_aux) ? DIAMOND :
                HEART.suit.equals(strSuit_aux) ? HEART :
                SPADE.suit.equals(strSuit_aux) ? SPADE :
                WILD;
        }

    }

    public enum PTCardModifier {

        TWO("2", 2),
        THREE("3", 3),
        FOUR("4", 4);

        public final String modifier;
        public final int modifierValue;

        PTCardModifier(String str_aux, int modifierValue_aux) {
            this.modifier = str_aux;
            this.modifierValue = modifierValue_aux;
        }

        /**
         * Only "2" and "3" are checked; every other string, null included, yields FOUR.
         */
        public static PTCardModifier deserialize(String strModifier_aux) {
            return
                TWO.modifier.equals(strModifier_aux) ? TWO :
                THREE.modifier.equals(strModifier_aux) ? THREE :
                FOUR
            ;
        }

    }

    /**
     * Removes the drawn string from deck_aux, so the caller's list shrinks by one per call, and an
     * empty deck makes nextInt throw. From round 2 on, a roll of 15 in 100 appends "-2" in round 2
     * and "-3" in any later round.
     */
    public static PTCard cardForRoundFromDeck(int round_aux, ArrayList<String> deck_aux) {
        Random r = new Random();
        int index = r.nextInt(deck_aux.size());
        String card_aux = deck_aux.get(index);
        deck_aux.remove(index);

        if (round_aux > 1) {
            r = new Random();
            int modifierProbability = r.nextInt(100);
            if (modifierProbability < PT_MODIFIER_PROBABILITY) {
                card_aux = card_aux + (round_aux == 2 ? "-2" : "-3");

            }
        }
        return new PTCard(card_aux);
    }

    public PTCard(String str_aux) {

        // Splitting "10H-3" gives ["10H", "3"]. The last character of the first token is the suit
        // and the rest is the value, so "10" parses to TEN and "H" to HEART. A modifier is read
        // only when exactly two tokens result.
        String[] tokens = str_aux.split("-");
        str_aux = tokens[0];
        int strLen = str_aux.length();

        this.mValue = PTCardValue.deserialize(str_aux.substring(0, strLen-1));
        this.mSuit = PTCardSuit.deserialize(str_aux.substring(strLen-1, strLen));
        if (tokens.length == 2)
            this.mModifier = PTCardModifier.deserialize(tokens[1]);

    }

    public PTCard(PTCardValue mValue_aux, PTCardSuit mSuit_aux, PTCardModifier mModifier_aux) {
        this.mValue = mValue_aux;
        this.mSuit = mSuit_aux;
        this.mModifier = mModifier_aux;
    }

    public static PTCard wildCard() {
        return new PTCard(PTCardValue.WILD, PTCardSuit.WILD, null);
    }

    public PTCardValue getValue() {
        return mValue;
    }

    public void setValue(PTCardValue mValue) {
        this.mValue = mValue;
    }

    public PTCardSuit getSuit() {
        return mSuit;
    }

    public void setSuit(PTCardSuit mSuit) {
        this.mSuit = mSuit;
    }

    public PTCardModifier getModifier() {
        return mModifier;
    }

    public void setModifier(PTCardModifier mModifier) {
        this.mModifier = mModifier;
    }

    public int basePoints() {
        return (mValue.value);
    }

    public int points() {
        return basePoints();
    }

    public String toStringWithModifier() {
        return ((this.mValue.strValue + this.mSuit.suit) + "-" + this.mModifier.modifier);
    }

    public String toStringWithoutModifier() {
        return ((this.mValue.strValue + this.mSuit.suit));
    }

    @Override
    public String toString() {
        return (this.mModifier != null ? toStringWithModifier() : toStringWithoutModifier());
    }

}
