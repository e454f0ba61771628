package com.google.firebase.ktx

/**
 * Stand-in for the Firebase KTX entry object (com.google.firebase:firebase-common-ktx): the
 * receiver of the `Firebase.analytics` extension; see FirebaseAnalytics.
 */
object Firebase
