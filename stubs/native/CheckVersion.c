/*
 * Stand-in for the version-check library: the check itself is Java (com.xm.version), so this
 * library only has to load.
 */
#include <stddef.h>
