/*
 * Declares an empty interface that adds no methods for implementers.
 */
package oracle.iam.asyncwsclient.impl;

public abstract interface PostProcessingPluginRequestPortAsyncHandler
{}
