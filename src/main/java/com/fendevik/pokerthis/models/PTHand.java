/*
 * Scores a poker-style hand of up to five cards, either parsed from stored text ending in
 * "=points" or built card by card. handType and points compute lazily. computeHand sorts the cards
 * in place, analyzeSortedCards records flush, straight, royal, distinct-value and repeat counts in
 * fields, and the card count then picks a hand type. computePoints adds that type's base points to
 * the card values and multiplies by the summed multipliers. The result is cached through
 * mComputed, so later card changes are not rescored.
 */
package com.fendevik.pokerthis.models;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PTHand {

    public static final int PT_MAX_CARDS_PER_HAND = 5;

    private ArrayList<PTCard> mCards = new ArrayList<PTCard>(PT_MAX_CARDS_PER_HAND);

    /**
     * Number of value changes between consecutive non-wild cards after sorting; 0 means every
     * non-wild card shares one value.
     */
    private int mNumDiff;
    private boolean mFlush;
    private boolean mStraight;
    private boolean mRoyal;
    /**
     * Largest count of extra repeats of one value within a run, so a pair gives 1 and three of a
     * kind gives 2.
     */
    private int mMaxMatch;
    private int mNumWilds;
    private PTHandType mComputedHandType = PTHandType.NONE;
    private boolean mComputed;
    private int mComputedPoints;

    public enum PTHandType {

        NONE(0, null, null),
        ONE_PAIR(10, "1 Pair", "2 cards that have the same value."),
        TWO_PAIR(20, "2 Pair", "4 cards containing 2 sets of pairs."),
        THREE_OF_A_KIND(40, "3 of a Kind", "3 cards that have the same value."),
        FLUSH(100, "Flush", "5 cards that have the same suit."),
        FULL_HOUSE(200, "Full House", "5 cards containing 1 pair and 1 three of a kind."),
        STRAIGHT(300, "Straight", "5 cards in sequence."),
        FOUR_OF_A_KIND(400, "Four of a Kind", "4 cards that have the same value."),
        STRAIGHT_FLUSH(1000, "Straight Flush", "5 cards containing a flush and a straight."),
        ROYAL_STRAIGHT_FLUSH(2000, "Royal Flush", "A straight flush where no card has a value less than 10.");

        public final int points;
        public final String title;
        public final String description;

        PTHandType(int points_aux, String title_aux, String description_aux) {
            this.points = points_aux;
            this.title = title_aux;
            this.description = description_aux;
        }

    }

    public PTHand() {}

    /**
     * Reads text such as "10H-3QS=45": a leading "1" marks the three-character ten, and a
     * following dash adds a two-character multiplier, giving cards "10H-3" and "QS". The number
     * after "=" is taken as the points and the hand is marked computed, so the type stays NONE and
     * is never recalculated.
     */
    public PTHand(String strHand_aux) {

        String[] tokens = strHand_aux.split("=");

        if (tokens.length == 2) {
            mComputed = true;
            mComputedPoints = Integer.parseInt(tokens[1]);

            String str_aux = tokens[0];
            int strLen = str_aux.length();

            mCards = new ArrayList<PTCard>(strLen / 2);
            int cur = 0;
            while (cur < strLen) {
                String cardStr;
                if (str_aux.substring(cur, cur+1).equals("1")) {
                    cardStr = str_aux.substring(cur, cur+3);
                    cur += 3;
                } else {
                    cardStr = str_aux.substring(cur, cur+2);
                    cur += 2;
                }

                if (cur < strLen) {
                    if (str_aux.substring(cur, cur+1).equals("-")) {
                        String modifier = str_aux.substring(cur, cur+2);
                        cardStr += modifier;
                        cur += 2;
                    }
                }

                mCards.add(new PTCard(cardStr));
            }
        }
        else {
            Log.w(this.getClass().getName(), "Inconsistent length parsing serialized hand.");
        }

    }

    public ArrayList<PTCard> getCards() {
        return mCards;
    }

    public void setCards(ArrayList<PTCard> mCards) {
        this.mCards = mCards;
    }

    /**
     * The wild count is kept here and copied by clone; setCards does not update it, and straight
     * detection relies on it.
     */
    public void addCard(PTCard card_aux) {
        if (card_aux.getValue() == PTCard.PTCardValue.WILD)
            mNumWilds++;
        this.mCards.add(card_aux);
    }

    /**
     * Once mComputed is set, either by parsing or by an earlier call, the cached type is returned
     * without looking at the cards again.
     */
    public PTHandType handType() {
        if (mComputed) {
            return(mComputedHandType);
        }
        else {
            computeHand();
            return(mComputedHandType);
        }
    }

    public boolean isHand() {
        return(handType() != PTHandType.NONE);
    }

    public int points() {
        if (mComputed)
            return(mComputedPoints);
        else {
            computeHand();
            return(mComputedPoints);
        }
    }

    /**
     * Adds each card's value to the base, then multiplies by the sum of all multipliers: two kings
     * carrying multipliers 2 and 3 in a pair give (10 + 12 + 12) * 5 = 170. With no multipliers
     * the sum is 0 and the total is left unmultiplied.
     */
    private int computePoints(int basePoints_aux) {
        int points_aux = basePoints_aux;
        int modifier = 0;

        for (PTCard card_aux : this.mCards) {
            points_aux += card_aux.points();
            PTCard.PTCardModifier modifier_aux = card_aux.getModifier();
            if (modifier_aux != null && modifier_aux.modifierValue >= 1 && modifier_aux.modifierValue <= 4) {
                modifier += modifier_aux.modifierValue;
            }
        }

        if (modifier > 0) {
            points_aux *= modifier;
        }

        return(points_aux);

    }

    /**
     * Expects cards sorted by value, so wilds, worth 0, come first and are skipped. The first
     * non-wild card sets the suit to match and decides royal by being TEN or higher.
     */
    private void analyzeSortedCards(ArrayList<PTCard> cards_aux) {
        this.mFlush = true;
        this.mStraight = true;
        this.mRoyal = true;

        int prevBaseValue = 0;
        int firstBaseValue = 0;
        PTCard.PTCardSuit firstSuit = null;
        int extraSpaces = 0;

        int curMatch = 0;
        for (PTCard card_aux : cards_aux) {
            int baseValue = card_aux.basePoints();
            if (baseValue != PTCard.PTCardValue.WILD.value) {
                if (firstSuit == null) {
                    firstSuit = card_aux.getSuit();
                    firstBaseValue = baseValue;
                    mRoyal = baseValue >= PTCard.PTCardValue.TEN.value;
                }
                else {
                    if (card_aux.getSuit() != firstSuit) {
                        this.mFlush = false;
                    }

                    if (prevBaseValue != baseValue) {
                        mNumDiff++;
                        curMatch = 0;

                        // Missing values between neighbours count as spaces that wilds must fill:
                        // W, 5, 6, 8, 9 leaves one space at 8, which the single wild covers. For
                        // an ace, the gap is capped at the lowest card's distance from TWO, so A,
                        // 2, 3, 4, 5 counts as a straight with no spaces.
                        int gap = baseValue - prevBaseValue - 1;
                        if (gap > 0) {
                            if (baseValue == PTCard.PTCardValue.ACE.value) {
                                gap = Math.min(gap, firstBaseValue - PTCard.PTCardValue.TWO.value);
                            }
                            extraSpaces += gap;
                        }
                    }
                    else {
                        mStraight = false;
                        curMatch++;

                        if (curMatch > mMaxMatch)
                            mMaxMatch = curMatch;
                    }
                }

                prevBaseValue = baseValue;
            }
        }

        if (this.mStraight) {
            this.mStraight = extraSpaces <= mNumWilds;
        }

    }

    /**
     * Sets mComputed first, so handType and points never rerun it. The sort reorders the hand's
     * own list, which changes the order seen through getCards.
     */
    private void computeHand() {
        mComputed = true;
        int nCards = this.mCards.size();

        // Sort cards.
        Collections.sort(this.mCards, new Comparator<PTCard>() {
            @Override
            public int compare(PTCard lhs, PTCard rhs) {
                return(lhs.basePoints() - rhs.basePoints());
            }
        });

        analyzeSortedCards(this.mCards);

        // Wilds are skipped in the analysis, so a wild with any card still counts as a pair
        // because mNumDiff stays 0.
        if (nCards == 2) {
            if (mNumDiff == 0) {
                mComputedHandType = PTHandType.ONE_PAIR;
                mComputedPoints = computePoints(mComputedHandType.points);
            }
        }
        else if (nCards == 3) {
            if (mNumDiff == 0) {
                mComputedHandType = PTHandType.THREE_OF_A_KIND;
                mComputedPoints = computePoints(mComputedHandType.points);
            }
        }
        else if (nCards == 4) {
            if (mNumDiff == 0) {
                mComputedHandType = PTHandType.FOUR_OF_A_KIND;
                mComputedPoints = computePoints(mComputedHandType.points);
            }
            else if (mNumDiff == 1 && mMaxMatch < 2) {
                mComputedHandType = PTHandType.TWO_PAIR;
                mComputedPoints = computePoints(mComputedHandType.points);
            }
        }
        else if (nCards == 5) {
            if (mFlush && mRoyal && mStraight) {
                mComputedHandType = PTHandType.ROYAL_STRAIGHT_FLUSH;
                mComputedPoints = computePoints(mComputedHandType.points);
            }
            else if (mFlush && mStraight) {
                mComputedHandType = PTHandType.STRAIGHT_FLUSH;
                mComputedPoints = computePoints(mComputedHandType.points);
            }
            else if (mStraight) {
                mComputedHandType = PTHandType.STRAIGHT;
                mComputedPoints = computePoints(mComputedHandType.points);
            }
            else if (mNumDiff <= 1 && mMaxMatch < 3) {
                mComputedHandType = PTHandType.FULL_HOUSE;
                mComputedPoints = computePoints(mComputedHandType.points);
            }
            else if (mFlush) {
                mComputedHandType = PTHandType.FLUSH;
                mComputedPoints = computePoints(mComputedHandType.points);
            }
        }
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        // Cards are appended before points() runs, so on an uncomputed hand the text keeps the
        // current order, and points() then sorts the list.
        for (PTCard card_aux : this.mCards) {
            str.append(card_aux.toString());
        }
        str.append("=");
        str.append(Integer.toString(points()));
        return(str.toString());
    }

    @Override
    public PTHand clone() {
        PTHand hand_aux = new PTHand();
        hand_aux.setCards((ArrayList<PTCard>)(this.mCards.clone()));
        hand_aux.mNumWilds = this.mNumWilds;
        return(hand_aux);
    }

}
