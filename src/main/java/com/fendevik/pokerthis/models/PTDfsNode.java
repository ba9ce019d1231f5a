/*
 * Holds a column and row pair and compares nodes by those values, so two separate nodes for the
 * same cell count as equal.
 */
package com.fendevik.pokerthis.models;

public class PTDfsNode {

    public int mColumn;
    public int mRow;

    public PTDfsNode(int mColumn, int mRow) {
        this.mColumn = mColumn;
        this.mRow = mRow;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PTDfsNode) {
            PTDfsNode ep = (PTDfsNode)o;
            if (ep.mColumn == this.mColumn && ep.mRow == this.mRow)
                return true;
        }
        return false;
    }

}
