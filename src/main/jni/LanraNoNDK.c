/*
 * LanraNoNDK: the effects behind GraffitiView's native methods.
 * Pixels are read and written through the Java Bitmap methods, as ARGB ints. All bitmaps of one
 * call have the same size. A pixel is covered where the mask's alpha is above 0; a pixel that is
 * not covered stays transparent in the result.
 */
#include <jni.h>
#include <math.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
	int w, h;
	jint *px;
} Image;

static int call_int(JNIEnv *env, jobject bitmap, const char *name) {
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	return (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, name, "()I"));
}

/* Calls getPixels or setPixels(int[], offset, stride, x, y, width, height) over the whole bitmap. */
static void transfer(JNIEnv *env, jobject bitmap, jintArray array, int w, int h, const char *name) {
	jclass cls = (*env)->GetObjectClass(env, bitmap);
	jmethodID method = (*env)->GetMethodID(env, cls, name, "([IIIIIII)V");
	(*env)->CallVoidMethod(env, bitmap, method, array, 0, w, 0, 0, w, h);
}

static Image load(JNIEnv *env, jobject bitmap) {
	Image image;
	image.w = call_int(env, bitmap, "getWidth");
	image.h = call_int(env, bitmap, "getHeight");
	jintArray array = (*env)->NewIntArray(env, image.w * image.h);
	transfer(env, bitmap, array, image.w, image.h, "getPixels");
	image.px = malloc(sizeof(jint) * image.w * image.h);
	(*env)->GetIntArrayRegion(env, array, 0, image.w * image.h, image.px);
	(*env)->DeleteLocalRef(env, array);
	return image;
}

/* An image of the same size as another, for a result whose every pixel is written. */
static Image blank(Image like) {
	like.px = malloc(sizeof(jint) * like.w * like.h);
	return like;
}

/* Writes the pixels back to the bitmap and frees them. */
static void store(JNIEnv *env, jobject bitmap, Image image) {
	jintArray array = (*env)->NewIntArray(env, image.w * image.h);
	(*env)->SetIntArrayRegion(env, array, 0, image.w * image.h, image.px);
	transfer(env, bitmap, array, image.w, image.h, "setPixels");
	(*env)->DeleteLocalRef(env, array);
	free(image.px);
}

static int covered(jint pixel) {
	return ((uint32_t) pixel >> 24) != 0;
}

static jint opaque(uint64_t r, uint64_t g, uint64_t b, uint64_t n) {
	return (jint) (0xFF000000u | (uint32_t) (r / n) << 16 | (uint32_t) (g / n) << 8 | (uint32_t) (b / n));
}

JNIEXPORT void JNICALL Java_jp_co_lanrano_android_app_quick_GraffitiView_nativeLanraNo(
		JNIEnv *env, jobject view, jobject src, jobject mask, jobject ret, jint radius) {
	Image s = load(env, src), m = load(env, mask), r = blank(s);
	int w = s.w, h = s.h, sw = w + 1;
	if (radius < 1) radius = 1;
	/* Summed-area table per channel: sums[c][(y + 1) * sw + x + 1] holds the sum above and left. */
	uint32_t *sums = calloc((size_t) 3 * sw * (h + 1), sizeof(uint32_t));
	for (int y = 0; y < h; y++) {
		for (int x = 0; x < w; x++) {
			uint32_t p = (uint32_t) s.px[y * w + x];
			for (int c = 0; c < 3; c++) {
				uint32_t *t = sums + (size_t) c * sw * (h + 1);
				t[(y + 1) * sw + x + 1] = ((p >> (16 - 8 * c)) & 0xFF) + t[y * sw + x + 1]
						+ t[(y + 1) * sw + x] - t[y * sw + x];
			}
		}
	}
	for (int y = 0; y < h; y++) {
		for (int x = 0; x < w; x++) {
			if (!covered(m.px[y * w + x])) {
				r.px[y * w + x] = 0;
				continue;
			}
			int x0 = x - radius < 0 ? 0 : x - radius, x1 = x + radius >= w ? w - 1 : x + radius;
			int y0 = y - radius < 0 ? 0 : y - radius, y1 = y + radius >= h ? h - 1 : y + radius;
			uint64_t mean[3];
			for (int c = 0; c < 3; c++) {
				uint32_t *t = sums + (size_t) c * sw * (h + 1);
				mean[c] = t[(y1 + 1) * sw + x1 + 1] - t[y0 * sw + x1 + 1] - t[(y1 + 1) * sw + x0] + t[y0 * sw + x0];
			}
			r.px[y * w + x] = opaque(mean[0], mean[1], mean[2], (uint64_t) (x1 - x0 + 1) * (y1 - y0 + 1));
		}
	}
	free(sums);
	free(s.px);
	free(m.px);
	store(env, ret, r);
}

JNIEXPORT void JNICALL Java_jp_co_lanrano_android_app_quick_GraffitiView_nativePutBlurImg(
		JNIEnv *env, jobject view, jobject ret, jobject dst) {
	Image r = load(env, ret), d = load(env, dst);
	for (int i = 0; i < d.w * d.h; i++) {
		uint32_t over = (uint32_t) r.px[i], under = (uint32_t) d.px[i], a = over >> 24;
		uint32_t out = (a + ((under >> 24) * (255 - a) + 127) / 255) << 24;
		for (int shift = 0; shift < 24; shift += 8) {
			uint32_t o = (over >> shift) & 0xFF, u = (under >> shift) & 0xFF;
			out |= ((o * a + u * (255 - a) + 127) / 255) << shift;
		}
		d.px[i] = (jint) out;
	}
	free(r.px);
	store(env, dst, d);
}

/* Cell numbering of the mosaics: each gives the cell of pixel (x, y) for a cell size. */
typedef int (*CellOf)(int x, int y, int size, int w);

static int square_cell(int x, int y, int size, int w) {
	return (y / size) * (w / size + 1) + x / size;
}

/* Rows of squares laid like bricks: every other row of cells shifted by half a cell. */
static int brick_cell(int x, int y, int size, int w) {
	int row = y / size, shift = (row & 1) ? size / 2 : 0;
	return row * (w / size + 2) + (x + shift) / size;
}

/* Each square cut along its diagonal into two triangles. */
static int triangle_cell(int x, int y, int size, int w) {
	return square_cell(x, y, size, w) * 2 + (x % size >= y % size ? 0 : 1);
}

/* Hexagons about size across: the nearest centre of a triangular lattice. */
static int honeycomb_cell(int x, int y, int size, int w) {
	double rowHeight = size * 0.8660254037844386;
	int cols = w / size + 3, row0 = (int) (y / rowHeight), best = 0;
	double bestDistance = -1;
	for (int row = row0 - 1; row <= row0 + 1; row++) {
		if (row < 0) continue;
		double shift = (row & 1) ? size / 2.0 : 0, cy = row * rowHeight;
		int col0 = (int) floor((x - shift) / size + 0.5);
		for (int col = col0 - 1; col <= col0 + 1; col++) {
			double dx = x - (col * size + shift), dy = y - cy;
			double distance = dx * dx + dy * dy;
			if (bestDistance < 0 || distance < bestDistance) {
				bestDistance = distance;
				best = row * cols + col + 1;
			}
		}
	}
	return best;
}

/* Each covered pixel of ret gets the mean colour in src of its cell. */
static void mosaic(JNIEnv *env, jobject src, jobject mask, jobject ret, int size, CellOf cellOf) {
	Image s = load(env, src), m = load(env, mask), r = blank(s);
	int w = s.w, h = s.h, n = w * h, cells = 0;
	if (size < 1) size = 1;
	int *cell = malloc(sizeof(int) * n);
	for (int i = 0; i < n; i++) {
		cell[i] = cellOf(i % w, i / w, size, w);
		if (cell[i] >= cells) cells = cell[i] + 1;
	}
	uint64_t *sums = calloc((size_t) cells * 4, sizeof(uint64_t));
	for (int i = 0; i < n; i++) {
		uint64_t *sum = sums + (size_t) cell[i] * 4;
		uint32_t p = (uint32_t) s.px[i];
		sum[0] += (p >> 16) & 0xFF;
		sum[1] += (p >> 8) & 0xFF;
		sum[2] += p & 0xFF;
		sum[3]++;
	}
	for (int i = 0; i < n; i++) {
		uint64_t *sum = sums + (size_t) cell[i] * 4;
		r.px[i] = covered(m.px[i]) ? opaque(sum[0], sum[1], sum[2], sum[3]) : 0;
	}
	free(sums);
	free(cell);
	free(s.px);
	free(m.px);
	store(env, ret, r);
}

JNIEXPORT void JNICALL Java_jp_co_lanrano_android_app_quick_GraffitiView_nativePointMosaic(
		JNIEnv *env, jobject view, jobject src, jobject mask, jobject ret, jint size) {
	mosaic(env, src, mask, ret, size, square_cell);
}

JNIEXPORT void JNICALL Java_jp_co_lanrano_android_app_quick_GraffitiView_nativePointMosaic2(
		JNIEnv *env, jobject view, jobject src, jobject mask, jobject ret, jint size) {
	mosaic(env, src, mask, ret, size, brick_cell);
}

JNIEXPORT void JNICALL Java_jp_co_lanrano_android_app_quick_GraffitiView_nativePointMosaicTriangle(
		JNIEnv *env, jobject view, jobject src, jobject mask, jobject ret, jint size) {
	mosaic(env, src, mask, ret, size, triangle_cell);
}

JNIEXPORT void JNICALL Java_jp_co_lanrano_android_app_quick_GraffitiView_nativePointMosaicHoneycomb(
		JNIEnv *env, jobject view, jobject src, jobject mask, jobject ret, jint size) {
	mosaic(env, src, mask, ret, size, honeycomb_cell);
}

JNIEXPORT void JNICALL Java_jp_co_lanrano_android_app_quick_GraffitiView_nativePointEraser(
		JNIEnv *env, jobject view, jobject current, jobject mask, jobject original) {
	Image c = load(env, current), m = load(env, mask), o = load(env, original);
	for (int i = 0; i < c.w * c.h; i++) {
		if (covered(m.px[i])) c.px[i] = o.px[i];
	}
	free(m.px);
	free(o.px);
	store(env, current, c);
}
