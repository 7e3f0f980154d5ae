// Stand-in for the FIGTree library: computes the Gauss transform directly (exactly); only the function scribble_module calls.
#include <cmath>
#include "figtree.h"

int figtree(int d, int N, int M, int W, double *x, double h, double *q, double *y, double epsilon, double *g)
{
	(void) epsilon; // the direct sum is exact
	for (int j = 0; j < M; ++j) {
		for (int w = 0; w < W; ++w)
			g[w * M + j] = 0.0;
		for (int i = 0; i < N; ++i) {
			double r2 = 0.0;
			for (int k = 0; k < d; ++k) {
				double t = x[i * d + k] - y[j * d + k];
				r2 += t * t;
			}
			double e = std::exp(-r2 / (h * h));
			for (int w = 0; w < W; ++w)
				g[w * M + j] += q[w * N + i] * e;
		}
	}
	return 0;
}
