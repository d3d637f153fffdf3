// Stand-in for the PhotoView library's attacher (not served), under the obfuscated name the courseware adapter keeps as a type.
package uk.co.senab.photoview;

public class e {
}
