// Stand-in for the autoimageslider's SliderAnimations: the page changes the code names
// (SIMPLETRANSFORMATION: the new page fades in).
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
