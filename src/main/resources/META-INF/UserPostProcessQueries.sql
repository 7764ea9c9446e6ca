# The queries of the user post-process handlers of transUI, by name (properties form, read by UserPostProcessQueryUtil);
# values are bound as parameters. RevokeUsrResources, the one joined, runs none of its own.
