/* Stand-in for the maker's ECG algorithm library ecgalgo (not to be had); see README. */
#include <jni.h>
