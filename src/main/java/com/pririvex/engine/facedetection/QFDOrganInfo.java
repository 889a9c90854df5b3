/*
 * Empty class in the face-detection package that declares no members at all.
 */
package com.pririvex.engine.facedetection;

public class QFDOrganInfo {
}
