// Native part of MainActivity: colour models from scribbles, the object mask, and mask effects.
// Every long argument is the address of a cv::Mat owned by Java; photos are RGBA CV_8UC4.
#include <jni.h>
#include <algorithm>
#include <cmath>
#include <vector>
#include <opencv2/core.hpp>
#include <opencv2/imgproc.hpp>
#include "figtree.h"

namespace {

const double BANDWIDTH = 30.0; // kernel bandwidth h in colour units

cv::Mat &mat(jlong addr) { return *reinterpret_cast<cv::Mat *>(addr); }

void setAlpha(cv::Mat &res, const cv::Mat &alpha)
{
	const int fromTo[] = {0, 3};
	cv::mixChannels(&alpha, 1, &res, 1, fromTo, 1);
}

// Pastes the effect over the background (amount > 0) or the object (amount < 0); opaque result
void pasteOnSide(cv::Mat &res, const cv::Mat &effect, const cv::Mat &mask, double amount)
{
	effect.copyTo(res, amount > 0 ? mask == 0 : mask != 0);
	setAlpha(res, cv::Mat(res.size(), CV_8UC1, cv::Scalar(255)));
}

// Index of a colour in a table of levels^3 quantised RGB colours
inline int bin(const cv::Vec4b &p, int levels)
{
	return ((p[0] * levels >> 8) * levels + (p[1] * levels >> 8)) * levels + (p[2] * levels >> 8);
}

// Likelihood of each quantised colour under the colours at the stroke points: a normalised
// histogram (8 levels), or with FIGTree a Gaussian kernel density (16 levels) of those colours.
std::vector<double> colourModel(const cv::Mat &pic, jlong strokeAddr, bool fig, int levels)
{
	int bins = levels * levels * levels;
	std::vector<double> hist(bins, 0.0);
	cv::Mat s;
	mat(strokeAddr).convertTo(s, CV_32F);
	int n = (int) (s.total() * s.channels() / 2);
	const float *xy = s.ptr<float>();
	for (int i = 0; i < n; ++i) {
		int x = std::min(std::max(cvRound(xy[2 * i]), 0), pic.cols - 1);
		int y = std::min(std::max(cvRound(xy[2 * i + 1]), 0), pic.rows - 1);
		hist[bin(pic.at<cv::Vec4b>(y, x), levels)] += 1.0 / n;
	}
	if (!fig || n == 0)
		return hist;
	// Sources: the occupied bins weighted by their share; targets: every bin centre
	std::vector<double> src, q, centres(3 * bins), dens(bins);
	double step = 256.0 / levels;
	for (int b = 0; b < bins; ++b) {
		int c[3] = {b / (levels * levels), b / levels % levels, b % levels};
		for (int k = 0; k < 3; ++k)
			centres[3 * b + k] = (c[k] + 0.5) * step;
		if (hist[b] > 0) {
			src.insert(src.end(), &centres[3 * b], &centres[3 * b] + 3);
			q.push_back(hist[b]);
		}
	}
	figtree(3, (int) q.size(), bins, 1, src.data(), BANDWIDTH, q.data(), centres.data(), 1e-3, dens.data());
	return dens;
}

// Fills pdf (CV_64FC1, photo's size) with each pixel's likelihood under the strokes' colours
void estimatePDF(const cv::Mat &pic, jlong strokeAddr, cv::Mat &pdf, bool fig)
{
	int levels = fig ? 16 : 8;
	std::vector<double> model = colourModel(pic, strokeAddr, fig, levels);
	pdf.create(pic.size(), CV_64FC1);
	for (int y = 0; y < pic.rows; ++y) {
		const cv::Vec4b *p = pic.ptr<cv::Vec4b>(y);
		double *d = pdf.ptr<double>(y);
		for (int x = 0; x < pic.cols; ++x)
			d[x] = model[bin(p[x], levels)];
	}
}

} // namespace

extern "C" {

JNIEXPORT void JNICALL Java_com_evdetor_scribbler_MainActivity_DoKernelEstimation(JNIEnv *, jobject, jlong picAddr,
		jlong frontScribbleAddr, jlong backScribbleAddr, jlong resAddr, jint mode, jlong frontPDFAddr, jlong backPDFAddr,
		jlong objectAddr, jboolean useFIGTree, jboolean useLevelset)
{
	const cv::Mat &pic = mat(picAddr);
	cv::Mat &front = mat(frontPDFAddr), &back = mat(backPDFAddr), &object = mat(objectAddr);
	// Mode 1 updates only the front model, mode 2 only the back one; a missing model is rebuilt
	if (mode != 2 || front.size() != pic.size())
		estimatePDF(pic, frontScribbleAddr, front, useFIGTree);
	if (mode != 1 || back.size() != pic.size())
		estimatePDF(pic, backScribbleAddr, back, useFIGTree);
	cv::compare(front, back, object, cv::CMP_GT);
	if (useLevelset) {
		// Curvature smoothing by threshold dynamics: smooth the signed field, keep its sign
		double sigma = std::max(2.0, std::min(pic.rows, pic.cols) / 150.0);
		for (int i = 0; i < 4; ++i) {
			cv::Mat phi;
			object.convertTo(phi, CV_32F, 1.0 / 127.5, -1.0);
			cv::GaussianBlur(phi, phi, cv::Size(), sigma);
			cv::compare(phi, 0.0, object, cv::CMP_GT);
		}
	}
	std::vector<std::vector<cv::Point>> contours;
	cv::findContours(object, contours, cv::RETR_EXTERNAL, cv::CHAIN_APPROX_SIMPLE);
	cv::Mat &res = mat(resAddr);
	pic.copyTo(res);
	cv::drawContours(res, contours, -1, cv::Scalar(0, 255, 0, 255), 2);
}

JNIEXPORT void JNICALL Java_com_evdetor_scribbler_MainActivity_DoAlphaFromMask(JNIEnv *, jobject, jlong picAddr,
		jlong objectAddr, jlong resAddr, jlong boundAddr, jboolean useFIGTree)
{
	const cv::Mat &pic = mat(picAddr);
	const cv::Mat &mask = mat(objectAddr);
	cv::Mat alpha;
	cv::Rect box = cv::boundingRect(mask);
	if (box.area() == 0) { // no object: the whole photo, opaque
		box = cv::Rect(0, 0, pic.cols, pic.rows);
		alpha = cv::Mat(pic.size(), CV_8UC1, cv::Scalar(255));
	} else if (useFIGTree) {
		cv::GaussianBlur(mask, alpha, cv::Size(5, 5), 0);
	} else {
		alpha = mask;
	}
	cv::Mat &res = mat(resAddr);
	pic(box).copyTo(res);
	setAlpha(res, alpha(box));
	cv::Mat &bound = mat(boundAddr);
	bound.create(1, 2, CV_32FC1);
	bound.at<float>(0, 0) = (float) box.x;
	bound.at<float>(0, 1) = (float) box.y;
}

JNIEXPORT void JNICALL Java_com_evdetor_scribbler_MainActivity_DoBlurFromMask(JNIEnv *, jobject, jlong picAddr,
		jlong objectAddr, jlong resAddr, jint radius)
{
	const cv::Mat &pic = mat(picAddr);
	cv::Mat &res = mat(resAddr);
	pic.copyTo(res);
	if (radius == 0)
		return;
	cv::Mat blurred;
	int r = std::abs(radius);
	cv::GaussianBlur(pic, blurred, cv::Size(2 * r + 1, 2 * r + 1), r / 2.0);
	pasteOnSide(res, blurred, mat(objectAddr), radius);
}

JNIEXPORT void JNICALL Java_com_evdetor_scribbler_MainActivity_DoGrayFromMask(JNIEnv *, jobject, jlong picAddr,
		jlong objectAddr, jlong resAddr, jfloat intensity)
{
	const cv::Mat &pic = mat(picAddr);
	cv::Mat &res = mat(resAddr);
	pic.copyTo(res);
	if (intensity == 0.0f)
		return;
	// Mixed towards gray by |intensity|
	cv::Mat gray, mixed;
	double t = std::min(std::abs((double) intensity), 1.0);
	cv::cvtColor(pic, gray, cv::COLOR_RGBA2GRAY);
	cv::cvtColor(gray, gray, cv::COLOR_GRAY2RGBA);
	cv::addWeighted(pic, 1.0 - t, gray, t, 0.0, mixed);
	pasteOnSide(res, mixed, mat(objectAddr), intensity);
}

} // extern "C"
