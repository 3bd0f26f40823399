/*
 * Declares no fields or methods, so its instances carry no state.
 */
package de.peldatec.common.game.android;

class EmptyHolder {
}
