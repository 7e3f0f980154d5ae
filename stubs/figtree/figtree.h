// Stand-in for the FIGTree library: computes the Gauss transform directly (exactly); only the function scribble_module calls.
#ifndef FIGTREE_H
#define FIGTREE_H

#ifdef __cplusplus
extern "C" {
#endif

// g[w*M + j] = sum_i q[w*N + i] * exp(-||x_i - y_j||^2 / h^2) for W weight sets, N sources x
// and M targets y of dimension d (row-major). epsilon is ignored. Returns 0.
int figtree(int d, int N, int M, int W, double *x, double h, double *q, double *y, double epsilon, double *g);

#ifdef __cplusplus
}
#endif

#endif
