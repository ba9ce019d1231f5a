/*
 * Checks how cards are read from their codes, which hands they make and what those hands score,
 * using the hand helper to add cards one by one. From the expected numbers, a card from 2 to 10 is
 * worth its face value minus one, with J 10, Q 11, K 12, A 13 and a wild 0. A hand scores a base
 * for its type (pair 10, two pair 20, three of a kind 40, flush 100, full house 200, straight 300,
 * four of a kind 400, straight flush 1000, royal 2000) plus its cards' points. The multipliers on
 * its cards are added together and multiply that total.
 */
package com.fendevik.pokerthis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fendevik.pokerthis.models.PTCard;
import com.fendevik.pokerthis.models.PTCard.PTCardModifier;
import com.fendevik.pokerthis.models.PTCard.PTCardSuit;
import com.fendevik.pokerthis.models.PTCard.PTCardValue;
import com.fendevik.pokerthis.models.PTHand;
import com.fendevik.pokerthis.models.PTHand.PTHandType;

import org.junit.Test;

/** The rules a round is scored by: what the cards are, which hands they make and what a hand is worth. */
public class RulesTest extends AppTest
{
    @Test
    public void cardsReadTheirValueSuitAndMultiplier()
    {
        // A code is the value then the suit letter, with an optional "-N" multiplier;
        // toStringWithoutModifier drops only that suffix.
        PTCard ten = new PTCard("10D-3");
        assertEquals(PTCardValue.TEN, ten.getValue());
        assertEquals(PTCardSuit.DIAMOND, ten.getSuit());
        assertEquals(PTCardModifier.THREE, ten.getModifier());
        assertEquals("10D-3", ten.toString());
        assertEquals("10D", ten.toStringWithoutModifier());

        PTCard queen = new PTCard("QH");
        assertEquals(PTCardValue.QUEEN, queen.getValue());
        // A code with no "-N" suffix leaves the modifier null rather than one.
        assertNull(queen.getModifier());
        assertEquals(11, queen.points());
        assertEquals("AS", new PTCard("AS").toString());

        PTCard wild = new PTCard("WW");
        assertEquals(PTCardValue.WILD, wild.getValue());
        assertEquals(PTCardSuit.WILD, wild.getSuit());
        assertEquals("WW", PTCard.wildCard().toString());
    }

    @Test
    public void handsOfTwoToFourCardsAreOfAKindOrTwoPair()
    {
        // Pair of queens: base 10 plus 11 plus 11 gives 32, the figure the multiplier test starts
        // from.
        assertHand(PTHandType.ONE_PAIR, 10 + 11 + 11, "QH", "QD");
        assertHand(PTHandType.NONE, 0, "QH", "KH");
        assertHand(PTHandType.NONE, 0, "QH");
        assertHand(PTHandType.THREE_OF_A_KIND, 40 + 30, "JS", "JH", "JC");
        assertHand(PTHandType.NONE, 0, "JS", "JH", "QC");
        assertHand(PTHandType.TWO_PAIR, 20 + 2 + 2 + 12 + 12, "3S", "KH", "3D", "KC");
        // Four cards are a hand only as two pair or four of a kind, so three 3s with a king score
        // nothing.
        assertHand(PTHandType.NONE, 0, "3S", "3H", "3D", "KC");
        assertHand(PTHandType.FOUR_OF_A_KIND, 400 + 4 * 7, "8S", "8H", "8D", "8C");
    }

    @Test
    public void handsOfFiveCardsAreStraightsFlushesAndFullHouses()
    {
        assertHand(PTHandType.FLUSH, 100 + 1 + 4 + 8 + 10 + 12, "2H", "5H", "9H", "JH", "KH");
        assertHand(PTHandType.NONE, 0, "2H", "5H", "9H", "JH", "KS");
        assertHand(PTHandType.STRAIGHT, 300 + 1 + 2 + 3 + 4 + 5, "2C", "3D", "4D", "5S", "6C");
        // The ace may run low in a straight but still adds its 13 points.
        assertHand(PTHandType.STRAIGHT, 300 + 1 + 2 + 3 + 4 + 13, "AS", "2C", "3D", "4D", "5S");
        // A run does not wrap past the ace, so Q K A 2 3 is no straight.
        assertHand(PTHandType.NONE, 0, "QS", "KC", "AD", "2D", "3S");
        // The wild fills the missing 4 and adds 0, giving 300 + 2 + 4 + 5 + 6.
        assertHand(PTHandType.STRAIGHT, 300 + 2 + 4 + 5 + 6, "3C", "WW", "5D", "6S", "7C");
        assertHand(PTHandType.NONE, 0, "3C", "WW", "5D", "6S", "8C");
        assertHand(PTHandType.STRAIGHT_FLUSH, 1000 + 5 + 6 + 7 + 8 + 9, "6C", "7C", "8C", "9C", "10C");
        assertHand(PTHandType.ROYAL_STRAIGHT_FLUSH, 2000 + 9 + 10 + 11 + 12 + 13, "AS", "KS", "QS", "JS", "10S");
        assertHand(PTHandType.FULL_HOUSE, 200 + 3 * 4 + 2 * 12, "5S", "KD", "5H", "KC", "5C");
        // Five cards must use all five, so four of a kind with a kicker is no hand; six cards are
        // never one.
        assertHand(PTHandType.NONE, 0, "5S", "5D", "5H", "5C", "KC");
        assertHand(PTHandType.NONE, 0, "5S", "6D", "7H", "8C", "9C", "10C");
    }

    @Test
    public void multipliersOfAHandAddUpAndMultiplyItsPoints()
    {
        // Multipliers 2 and 3 add to 5, so 32 × 5 = 160.
        assertHand(PTHandType.ONE_PAIR, 32 * 5, "QH-2", "QD-3");
        // A card with no multiplier adds nothing to the sum: 4 alone gives 32 × 4 = 128.
        assertHand(PTHandType.ONE_PAIR, 32 * 4, "QH-4", "QD");
        // Three multipliers of 2 give 6, and (40 + 30) × 6 = 420.
        assertHand(PTHandType.THREE_OF_A_KIND, (40 + 30) * 6, "JS-2", "JH-2", "JC-2");
    }

    @Test
    public void aHandReadBackFromTheBackendKeepsItsCardsAndPoints()
    {
        // The backend's form joins the card codes with nothing between them, then "=" and the
        // points. The points are taken as written, because 10D, QH and a wild alone make no hand
        // and would score 0.
        PTHand hand = new PTHand("10D-3QHWW=150");
        assertEquals(3, hand.getCards().size());
        assertEquals("10D-3", hand.getCards().get(0).toString());
        assertEquals("QH", hand.getCards().get(1).toString());
        assertEquals("WW", hand.getCards().get(2).toString());
        assertEquals(150, hand.points());
        assertEquals("10D-3QHWW=150", hand.toString());

        PTHand played = hand("QD", "QH");
        assertEquals("QDQH=32", played.toString());
        // Writing a played hand and reading it back keeps its 32 points.
        assertEquals(32, new PTHand(played.toString()).points());
    }

    @Test
    public void aCopiedHandGrowsByTheSameRules()
    {
        // The hints search the board by copying a hand and adding the next card to the copy.
        PTHand start = hand("WW", "3C", "5D", "6S");
        PTHand longer = start.clone();
        longer.addCard(new PTCard("7C"));
        // The copy reaches a straight once 7C is added, because the wild stands in for the 4.
        assertEquals(PTHandType.STRAIGHT, longer.handType());
    }

    static PTHand hand(String... cards)
    {
        PTHand hand = new PTHand();
        for(String card : cards)
        {
            hand.addCard(new PTCard(card));
        }
        return hand;
    }

    static void assertHand(PTHandType type, int points, String... cards)
    {
        PTHand hand = hand(cards);
        // Each message is the cards joined by spaces, so a failing line names the hand it built.
        assertEquals(String.join(" ", cards), type, hand.handType());
        assertEquals(String.join(" ", cards), points, hand.points());
    }
}
