/*
 * Empty marker interface implemented by several of the mall repositories.
 */
package com.altavan.mall.repository

interface Repository {

}
