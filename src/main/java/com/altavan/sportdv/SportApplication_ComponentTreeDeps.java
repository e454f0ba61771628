/*
 * Empty class whose only content is the ComponentTreeDeps annotation.
 */
package com.altavan.sportdv;

import dagger.hilt.internal.componenttreedeps.ComponentTreeDeps;

@ComponentTreeDeps()
class SportApplication_ComponentTreeDeps {
}
