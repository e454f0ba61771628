package com.altavan.community.utils
