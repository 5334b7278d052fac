/*
 * Declares an empty ViewModel; SplashFragment uses SplashModel for its work.
 */
package com.zentetro.nettools.ui.fragment

import androidx.lifecycle.ViewModel

class SplashViewModel : ViewModel()
