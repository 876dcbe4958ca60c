/*
 * Marker interface that declares no methods, so implementing it requires nothing.
 */
package com.tortatec.game;

public interface GameListener {

}
