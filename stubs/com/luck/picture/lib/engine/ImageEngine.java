// Stand-in for PictureSelector v2's image-loading engine interface. The stand-in picker hands the
// choosing to the system's own picker, which draws its own thumbnails, so nothing calls back into
// the engine: the interface only carries the type the app passes to loadImageEngine(...).
package com.luck.picture.lib.engine;

public interface ImageEngine {
}
