/*
 * Declares an empty package-private class with no members.
 */
package com.dalrivio.camera.viewmodel;

class ProcessSticker {

}
