/*
 * Empty abstract base type that EntityManager extends; it declares no members.
 */
package app.media.info;

public abstract class MediaBase {

}
